/*
 * Loads what a content pane shows for a stored node, a raw nzb string or a search result, and
 * reports each stage to views through Qt signals. Each load call first runs clear() and then does
 * its database reads, file reads and job requests in a runnable posted through ThreadUtils to a
 * background thread; most signals are posted back through ThreadUtils to the GUI thread. Work
 * engine jobs fetch message bodies, NFO files and article headers. downloadAndDisplay blocks until
 * its job finishes. NFO and header jobs finish later in onJobCompletedEvent, which tells them
 * apart by comparing the event's job id with the stored job fields. The fields node, messageData,
 * nfoDownloadModel and headerModel are shared by these steps, and clear() empties all of them
 * except nfoDownloadModel.
 */
package com.valtanix.browser.desktop.contentpane;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.SimpleFileDownloadContent;
import com.valtanix.browser.content.UsenetContent;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.browser.content.nzb.NzbParseException;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.desktop.util.ImageUtils;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.HeadJobParameters;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * A QObject, so the model can own Qt signals and gets a disposed() callback from its Qt parent.
 */
public class ContentPaneModel extends QObject {
  private final static Logger log = Logger.getLogger(ContentPaneModel.class);
  /**
   * The charset used only when a cached NFO file is read in displayBinaryContent; the other file
   * reads here use the FileUtils default.
   */
  private final String DEFAULT_ENCODING = "ISO_8859-1";

  /**
   * Emitted by load(SearchResult), which fetches nothing.
   */
  public final Signal0 unknownDataLoading = new Signal0();

  /**
   * Emitted by downloadAndDisplay before it blocks on its download job.
   */
  public final Signal1<MessageData> messageDataLoading = new Signal1<MessageData>();
  /**
   * Emitted when a message, an image preview or the error text is ready.
   */
  public final Signal1<MessageData> messageDataAvailable = new Signal1<MessageData>();

  /**
   * Emitted when an NFO download job has been requested and the table is waiting for its contents.
   */
  public final Signal1<DownloadData> downloadDataLoading = new Signal1<DownloadData>();
  /**
   * Emitted with the download table model once no NFO download is pending.
   */
  public final Signal1<DownloadData> downloadDataAvailable = new Signal1<DownloadData>();

  /**
   * Emitted by loadHeaders only when there is no cached headerModel.
   */
  public final Signal0 headersLoading = new Signal0();
  public final Signal1<HeaderModel> headersAvailable = new Signal1<HeaderModel>();
  /**
   * Carries the failure text when no message id can be found or the header job fails.
   */
  public final Signal1<String> headersUnavailable = new Signal1<String>();

  /**
   * Carries the node (null for nzb loads) and the message body, or "" when there is no message
   * data.
   */
  public final Signal2<Node, String> contentAvailableAction = new Signal2<Node, String>();

  /**
   * Carries the id of the node being loaded, or 0 for an nzb load.
   */
  public final Signal1<Long> newContentLoading = new Signal1<Long>();


  /**
   * Guarded by synchronizing on the list itself, because it is written from both the background
   * runnables and the GUI thread.
   */
  private final List<String> newsgroupNames = new ArrayList<String>();
  private String title;

  private MessageData messageData;
  /**
   * Only the first this many images get a thumbnail in loadImageData. Volatile because it is read
   * on the background thread.
   */
  private volatile int maxImagesToDisplay = 100;
  /**
   * Only read and written through its getter and setter in the shown code.
   */
  private volatile boolean detectImages = true;

  /**
   * Set by fetchHeadersFromServer; onJobCompletedEvent compares event ids with it to catch this
   * job's completion.
   */
  private ActiveJob headerDownloadJob;

  /**
   * Cache of parsed headers. It is written on the GUI thread in updateHeaders, and loadHeaders
   * emits it instead of fetching again.
   */
  private HeaderModel headerModel;

  /**
   * -1 means no node is loaded; only load(long) sets another value.
   */
  private long currentNodeId=-1;

  /**
   * Set when an NFO download is requested; onJobCompletedEvent matches completions against its id.
   */
  private FileDownloadJob nfoDownloadJob;
  /**
   * Table model for the shown elements and their NFO state. It is rebuilt by each load, and
   * clear() does not reset it.
   */
  private DownloadData nfoDownloadModel;
  /**
   * The node that owns the pending NFO job, or null for nzb loads. displayBinaryContent falls back
   * to it when this.node is null.
   */
  private Node nfoDownloadJobNode;

  // The node currently shown; refreshed from the DAO where it is used.
  private Node node;

  public ContentPaneModel(QObject qObject) {
    super(qObject);
    // Registers the @EventSubscriber method, so onJobCompletedEvent receives job completions.
    AnnotationProcessor.process(this);
  }

  @Override
  protected void disposed() {
    // Unregisters from the event bus first, so a disposed model stops reacting to jobs before its
    // state is cleared.
    AnnotationProcessor.unprocess(this);
    this.clear();
    super.disposed();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public List<String> getNewsgroupNames() {
    synchronized (newsgroupNames) {
      // The returned list is a read-only copy, so later changes do not show through it after
      // the lock is released.
      return Collections.unmodifiableList(new ArrayList<String>(newsgroupNames));
    }
  }

  /**
   * A null list just empties the names. The elements are copied, so later changes to the caller's
   * list are not seen here.
   */
  public void setNewsgroupNames(List<String> newsgroupNames) {
    synchronized (this.newsgroupNames) {
      this.newsgroupNames.clear();
      if (newsgroupNames != null) {
        this.newsgroupNames.addAll(newsgroupNames);
      }
    }
  }

  public void setMessageData(MessageData messageData) {
    this.messageData = messageData;
  }

  public void setMaxImagesToDisplay(int maxImagesToDisplay) {
    this.maxImagesToDisplay = maxImagesToDisplay;
  }

  public boolean isDetectImages() {
    return detectImages;
  }

  public void setDetectImages(boolean detectImages) {
    this.detectImages = detectImages;
  }

  /**
   * Drops the state of the previous load, so late job completions for old job ids no longer match
   * the job fields.
   */
  public void clear() {
    title = null;
    synchronized (newsgroupNames) {
      newsgroupNames.clear();
    }
    messageData = null;
    headerDownloadJob = null;
    nfoDownloadJob = null;
    nfoDownloadJobNode = null;
    headerModel = null;
    currentNodeId = -1;
    node = null;
  }

  /**
   * Parses on the caller's thread. On a parse failure it logs, shows the error text and returns
   * before any background work is posted.
   */
  public void load(final String nzb) {
    log.debug("load called for nzb " + nzb);
    clear();

    // Parse the nzb; the content stays null if the parse was unsuccessful
    SimpleFileDownloadContent finalContent = null;
    try {
      finalContent = NzbParser.parseNzb(nzb);
    } catch (NzbParseException e) {
      log.error("Failed to parse the nzb: " + nzb, e);
      showErrorMessage();
      return;
    }
    // The content is copied into a final local so the anonymous runnable can capture it.
    final SimpleFileDownloadContent parsedContent = finalContent;

    ThreadUtils.invokeLaterOnBackgroundThread(
        log,
        new Runnable() {
          public void run() {
            // We'll just use the first newsgroup as a last resort
            synchronized (newsgroupNames) {
              // The list was emptied by clear(), so this group becomes the only entry until
              // headers replace it.
              newsgroupNames.add(parsedContent.getNewsgroupName());
            }

            final String title = parsedContent.getName();
            ThreadUtils.invokeLaterOnGuiThread(
                log,
                new Runnable() {
                  public void run()
                  {
                    ContentPaneModel.this.setTitle(title);
                  }
                }
            );


            // An nzb has no poster, so the author is null and the posted date is the load time.
            MessageData messageData = new MessageData();
            messageData.setAuthor(null);
            messageData.setPostedDate(new Date());
            setMessageData(messageData);

            // The table model is built from the parsed nzb's elements rather than from a stored
            // node.
            nfoDownloadModel = new DownloadData(parsedContent);

            ThreadUtils.invokeLaterOnGuiThread(
                log,
                new Runnable() {
                  public void run()
                  {
                    // 0 stands in the id slot because no stored node backs an nzb load.
                    newContentLoading.emit(0L);
                  }
                }
            );

            // Download any NFO file that's in this thing (spawn a job) and update the
            // DownloadData object with the results from that job.
            for (Element element : nfoDownloadModel.getElements()) {
              if (FileType.of(element.getName()) != FileType.NFO) {
                continue;
              }

              nfoDownloadModel.setNfoFileIsAvailable(true);
              nfoDownloadModel.setNfoFileContents(null);

              log.info("Downloading NFO file: " + element.getName());
              // The job is given the raw nzb bytes and the element name, because no stored node
              // exists. Its completion reaches displayBinaryContent through onJobCompletedEvent.
              nfoDownloadJob = (FileDownloadJob) WorkEngineController.getActiveJobService().buildJob(
                  JobType.DOWNLOAD_FILE,
                  new FileDownloadJobParameters(
                      nzb.getBytes(),
                      Collections.singletonList(element.getName()),
                      "NFO Download"
                  )
              );

              nfoDownloadJobNode = null;
              WorkEngineController.getActiveJobService().requestJob(nfoDownloadJob);

              ThreadUtils.invokeLaterOnGuiThread(
                  log,
                  new Runnable() {
                    public void run()
                    {
                      downloadDataLoading.emit(nfoDownloadModel);
                    }
                  }
              );

              // There should only be one NFO there, so forget about the rest.
              break;
            }

            // If we didn't find an NFO file here, we're done -- move on to the
            // next step
            if (!nfoDownloadModel.isNfoFileIsAvailable() || nfoDownloadModel.getNfoFileContents() != null) {
              ThreadUtils.invokeLaterOnGuiThread(
                  log,
                  new Runnable() {
                    public void run()
                    {
                      contentAvailableAction.emit(null, ContentPaneModel.this.messageData != null ? ContentPaneModel.this.messageData.getMessageBody() : "");
                      downloadDataAvailable.emit(nfoDownloadModel);
                    }
                  }
              );
            }
          }
        }
    );
  }

  /**
   * Signals newContentLoading on the calling thread before the node is read, then decides on the
   * background thread how to show the node.
   */
  public void load(final long nodeId) {
    log.info("load()");
    clear();

    currentNodeId=nodeId;

    this.newContentLoading.emit(nodeId);

    ThreadUtils.invokeLaterOnBackgroundThread(
        log,
        new Runnable() {
          public void run() {
            //get the current node out of the DB and store it as a class variable.
            node = CoreServicesProviderImpl.get().getNodeDao().get(nodeId);
            // We'll just use the first newsgroup as a last resort
            synchronized (newsgroupNames) {
              // Used only until headers supply the full newsgroup list.
              newsgroupNames.add(node.getGroupName());
            }

            final String title = node.getDisplaySubject();
            ThreadUtils.invokeLaterOnGuiThread(
                log,
                new Runnable() {
                  public void run() {
                    setTitle(title);
                  }
                }
            );

            MessageData messageData = new MessageData();
            messageData.setAuthor(node.getPoster());
            messageData.setPostedDate(node.getDate());

            setMessageData(messageData);

            //Do we have last processed content?  If we don't run the old assumption.
            Collection lastProcessedContent=node.getProcessedContents();
            // Cached processed contents let determineContentDisplayAndShow decide without
            // downloading. Otherwise the decision rests on the node's content type alone.
            if(null!=lastProcessedContent && !lastProcessedContent.isEmpty())
            // If true, call determineContentDisplayAndShow()
            {
              log.error("Found Last processed Content.");
              determineContentDisplayAndShow(node);
            } else {
              log.error("DID ****NOT**** FIND LAST PROCESSED CONTENT!!!!!");

              // Otherwise, if it's a message or image, just go download and display it
              // directly.  Otherwise assume it's a binary and try to get the associated
              // NFO to display
              switch (node.getContentType()) {
                case MESSAGE:
                case IMAGE:
                  downloadAndDisplay(node);
                  break;
                default:
                  // Every content type other than MESSAGE and IMAGE is treated as a binary with a
                  // possible NFO.
                  displayBinaryContent(node, null);
                  break;
              }
            }
          }
        }
    );
  }

  /**
   * Emits the cached headers, or else loads the headers of the current node from the server.
   */
    public void loadHeaders()  {
        // A cached model is emitted at once on the calling thread, and no job is built.
        if(null!=headerModel)  {
            log.info("loadHeaders: Headers were already cached!");
            headersAvailable.emit(headerModel);
            return;
        }
        headersLoading.emit();
        ThreadUtils.invokeLaterOnBackgroundThread(
            log,
            new Runnable() {
                public void run() {
                    log.info("Loading headers from server");
                    // The node is re-read by currentNodeId. The result arrives later through the
                    // header job's completion or through headersUnavailable.
                    node = CoreServicesProviderImpl.get().getNodeDao().get(currentNodeId);
                    fetchHeadersFromServer(node);
                }
            }
        );
    }

      /**
       * Sets flags from the node's cached processed contents and picks a display path; HEADERS
       * entries do not affect the choice.
       */
      private void determineContentDisplayAndShow(Node node) {
    log.info("determineContentDisplayAndShow()");
          // Refresh the in memory state of the node
          node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);

          boolean hasText, hasImages, hasUnCachedImages, hasBinary;
    hasBinary=hasImages=hasText=hasUnCachedImages=false;

          for (ProcessedContent content : node.getProcessedContents()) {
              switch(content.getType())   {
                  case IMAGE:
                      hasImages=true;
                      // An image counts as uncached when its file is gone from disk, which forces
                      // a fresh download.
                      if(!content.getFile().exists())  {
                        hasUnCachedImages=true;
                      }
                      break;
                  case MESSAGE:
                      hasText=true;
                      break;
                  case HEADERS:
                      //nothing happens
                      break;
                  default:
                      hasBinary=true;
              }
          }

          // && binds tighter than ||, so this is (text only) or (any missing image). For example,
          // a cached image that is still on disk plus a binary goes to displayBinaryContent, but
          // one missing image file sends everything to downloadAndDisplay, even with a binary
          // present.
          if (hasText && !hasImages && !hasBinary || hasUnCachedImages) {
              downloadAndDisplay(node);
          } else if (hasImages && !hasBinary) {
            displayImagePreview(node, node.getProcessedContents());
          } else if (hasBinary) {
            displayBinaryContent(node, null);
          } else {
            // This should never happen!!!
            log.error("Content has neither textual content nor binary content!");
         }
  }


  /**
   * Shows the element table and tries to fill in NFO text. It is called with a node from the load
   * paths, and with a null node plus the job's processed contents from onJobCompletedEvent.
   */
  private void displayBinaryContent(final Node node, Collection<ProcessedContent> processedContents) {
    // First order of business is to show the table we'll display, so
    // populate it with the elements we have
    this.node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);

    // With a node, the table is rebuilt from its elements. Without one, the model left by the
    // previous call is reused, and if there is none the call fails with IllegalStateException.
    if(null!=this.node) {
        nfoDownloadModel = new DownloadData(this.node.getId(), this.node.getElements());
    } else if (null==nfoDownloadModel) {
        throw new IllegalStateException("nfoDownloadModel and node cannot both be null");
    }

    // A null argument means the cached contents of the node are used; from the job handler the
    // argument is the job's results.
    if (null==processedContents && null!=this.node) {
        processedContents = this.node.getProcessedContents();
    }  //else, we're relying upon the calling code

    // If we already have a NFO file on disk, load it into the panel
    if(null!=processedContents){
        // The first NFO file among the contents is read. A read failure is only logged, and the
        // flag keeps its earlier value.
        for (ProcessedContent content : processedContents) {
          if (FileType.of(content.getFile().getAbsolutePath()) != FileType.NFO) {
                continue;
          }

          try {
            nfoDownloadModel.setNfoFileContents(FileUtils.readFileToString(content.getFile(), DEFAULT_ENCODING));
            nfoDownloadModel.setNfoFileIsAvailable(true);
            log.info("Found NFO in last processed content");
          } catch (IOException e) {
            log.warn("Unable to read NFO file contents");
          }
          break;
        }
    }
    // Otherwise, if we didn't get anything useful out of the processed contents,
    // we'll schedule a download event and handle that stuff later
    boolean awaitingDownload = false;
    // An element download is tried only with a node and no NFO text yet. nfoDownloadJobNode is
    // recorded, so the completion call, which gets no node, can recover it.
    if (null!=this.node && !nfoDownloadModel.isNfoFileIsAvailable()) {
      for (Element element : this.node.getElements()) {
        if (FileType.of(element.getName()) != FileType.NFO) {
          continue;
        }

        nfoDownloadModel.setNfoFileIsAvailable(true);
        nfoDownloadModel.setNfoFileContents(null);

        log.info("Downloading NFO file: " + element.getName());
        nfoDownloadJob = (FileDownloadJob) WorkEngineController.getActiveJobService().buildJob(
            JobType.DOWNLOAD_FILE,
            new FileDownloadJobParameters(this.node.getId(), Collections.singletonList(element.getId()))
        );

        nfoDownloadJobNode = this.node;
        WorkEngineController.getActiveJobService().requestJob(nfoDownloadJob);
        awaitingDownload = true;

        ThreadUtils.invokeLaterOnGuiThread(
            log,
            new Runnable() {
              public void run()
              {
                downloadDataLoading.emit(nfoDownloadModel);
              }
            }
        );

        break;
      }
    }

    // If no download is pending and no text was loaded, the flag is cleared so the table still
    // shows. For example, when the job's NFO file cannot be read, the contents stay null and
    // awaitingDownload is false, so the flag becomes false.
    if (!awaitingDownload && nfoDownloadModel.getNfoFileContents() == null) {
      log.error("We tried to get the NFO file -- something went wrong");
      nfoDownloadModel.setNfoFileIsAvailable(false);
    }

    // We can display the content now if either we're not trying to
    // download a NFO file now or we have conntents in place.  If we're
    // in the process of downloading the content, leave the job up to the
    // handler for the job event
    if (!nfoDownloadModel.isNfoFileIsAvailable() || nfoDownloadModel.getNfoFileContents() != null) {
      ThreadUtils.invokeLaterOnGuiThread(
          log,
          new Runnable() {
            public void run()
            {
              // Falls back to the node that owns the NFO job when this.node is null, as on the
              // completion path.
              contentAvailableAction.emit(ContentPaneModel.this.node != null ? ContentPaneModel.this.node : CoreServicesProviderImpl.get().getNodeDao().reconnect(nfoDownloadJobNode), messageData != null ? messageData.getMessageBody() : "");
              downloadDataAvailable.emit(nfoDownloadModel);
            }
          }
      );
    }
  }

  /**
   * Needs one message id to request article headers. It uses the first element's first id, and the
   * completed job is handled in onJobCompletedEvent.
   */
  private void fetchHeadersFromServer(Node node) {
    // Headers downloaded from the server come from whatever part of the nzb file
    // it's willing to give up.  Pick the first element in the list and download it
    // on the understanding that all of the contents will have the same headers
      node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);

      String nntpId = null;
      if(null!=node && null!=node.getElements() && !node.getElements().isEmpty() ) {
        Element first = node.getElements().iterator().next();
        if( null!=first.getMessageIds() && !first.getMessageIds().isEmpty() ) {
          nntpId = first.getMessageIds().values().iterator().next();
        }
      } else if( null!=nfoDownloadModel && null!=nfoDownloadModel.getElements() && !nfoDownloadModel.getElements().isEmpty() ) {
          // If that didn't work, try again using the DownloadData object (if applicable)
          Element el = nfoDownloadModel.getElements().iterator().next();
          if( null!=el.getMessageIds() && !el.getMessageIds().isEmpty()  )  {
            nntpId = el.getMessageIds().values().iterator().next();
          }
      }

    // Without a message id no job is built, and the view is told that headers are unavailable.
    if (nntpId != null) {
      headerDownloadJob = CoreServicesProviderImpl.get().getActiveJobService().buildJob(
          JobType.ARTICLE_HEAD,
          new HeadJobParameters(nntpId)
      );

      CoreServicesProviderImpl.get().getActiveJobService().requestJob(headerDownloadJob);
    } else {
      ThreadUtils.invokeLaterOnGuiThread(
          log,
          new Runnable() {
            public void run()
            {
              headersUnavailable.emit("Failed loading headers from server");
            }
          }
      );
    }
  }

  /**
   * Blocks the calling thread on waitForCompletion, so it is called from the background runnables.
   * It then chooses a display path from what the job produced.
   */
  private void downloadAndDisplay(final Node node) {
    log.info("downloadAndDisplay()");
    // Show the message, then download and add the processed content if it's all available
    ThreadUtils.invokeLaterOnGuiThread(
      log,
        new Runnable() {
          public void run() {
            messageDataLoading.emit(messageData);
          }
        }
    );
    ActiveJob job = CoreServicesProviderImpl.get().getActiveJobService().buildJob(JobType.DOWNLOAD_FILE, new FileDownloadJobParameters(node.getId()));
    CoreServicesProviderImpl.get().getActiveJobService().requestJob(job);
    job.waitForCompletion();

    final Results results = job.getResults();

    // If we downloaded something useful, we'll decide what to display, otherwise we'll show an error
    if (job.isSuccess()) {
      // Same classification as determineContentDisplayAndShow, but without the missing-file check,
      // since these files were just downloaded.
      MultipleResult contents = (MultipleResult) results.getResultForField(ResultField.PROCESSED_CONTENTS);

      boolean hasText = false, hasImages = false, hasBinary = false;
      for (ProcessedContent content : (List<ProcessedContent>) contents.getResults()) {
        switch (content.getType()) {
          case MESSAGE:
            hasText = true;
            break;

          case IMAGE:
            hasImages = true;
              break;

          case HEADERS:
            //nothing happens
            break;
          default:
            hasBinary = true;
        }
      }

      // For example, one MESSAGE plus one HEADERS result is shown as plain text. An IMAGE with a
      // MESSAGE goes to the image preview, and any other type goes to displayBinaryContent.
      if (hasText && !hasImages && !hasBinary) {
        displayPlainTextMessage(node, contents.getResults());
      } else if (hasImages && !hasBinary) {
        displayImagePreview(node, contents.getResults());
      } else if (hasBinary) {
        displayBinaryContent(node, null);
      } else {
        // This should never happen!!!
        log.error("Content has neither textual content nor binary content!");

        // Contents with only headers end here, and whatever message data exists is emitted.
        ThreadUtils.invokeLaterOnGuiThread(
            log,
            new Runnable() {
              public void run() {
                if (messageData == null) {
                  messageData = new MessageData();
                }

                messageDataAvailable.emit(messageData);
              }
            }
        );
      }
    } else {
      showErrorMessage();
    }
  }

  /** Shows the task error text as the message body, on the GUI thread. */
  private void showErrorMessage() {
    ThreadUtils.invokeLaterOnGuiThread(
        log,
        new Runnable() {
          public void run() {
            // The error can come from nzb loads before any message data exists, so an empty one is
            // created.
            if (messageData == null) {
              messageData = new MessageData();
            }

            messageData.setMessageBody(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "task_error_shortDescription"));
            messageDataAvailable.emit(messageData);
          }
        }
    );
  }

  /**
   * Sorts contents into readable images, the first headers entry, the first message entry, and
   * other readable files, which become non-image attachments. Missing or unreadable files are only
   * logged. It writes into the messageData set by the current load.
   */
  private void displayImagePreview(final Node node, Collection<ProcessedContent> contents) {
    log.info("displayImagePreview");
    List<File> imageFiles = new ArrayList<File>();
    ProcessedContent phc = null, pmc = null;

      for (ProcessedContent processedContent : contents) {
         File af=processedContent.getFile();
         // Only readable images are tested first, so an image whose file is missing or unreadable
         // falls through to the warnings below.
         if(ContentType.IMAGE == processedContent.getType() && null!=af && af.exists() && af.canRead()) {
             imageFiles.add(af);
         } else if (ContentType.HEADERS == processedContent.getType() )  {
              if (null==phc) {  //keep the first one
                phc = processedContent;
              }
          } else if (ContentType.MESSAGE == processedContent.getType() )  {
             if (null==pmc) {  //keep the first one
                pmc = processedContent;
              }
         } else if (null==af) {
             log.warn(String.format("Received a null attachmentFile from processedContent %s, and node.getId() = %d", processedContent, node.getId()));
         } else if (!af.exists()) {
             log.warn(String.format("AttachmentFile %s referenced by processedContent %s, and node.getId() = %d does not exist", af.getAbsolutePath(), processedContent, node.getId()));
         } else if (!af.canRead()) {
             log.warn(String.format("AttachmentFile %s referenced by processedContent %s, and node.getId() = %d can not be read", af.getAbsolutePath(), processedContent, node.getId()));
         } else {
             messageData.addNonImageFile(af);
             log.info(String.format("Adding non-image file to an image set for preview: %s.  Node.getId() = %d.  ProcessedContent = %s", af.getAbsolutePath(), node.getId(), processedContent));
         }
      }

    // Fills image and thumbnail lists on this background thread, because loadImageData reads and
    // thumbnails every file.
    loadImageData(messageData, imageFiles, node.getGroupName());
    setMessageData(messageData);

    // Load the message body too, if there is one
    String msg=null;
    if(null!=pmc)  {
        try {
            // A read failure leaves msg null, so the body set earlier is kept.
            msg=FileUtils.readFileToString(pmc.getFile());
        } catch (IOException e)  {
            // the message body is simply left unset
        }
        if(null!=msg) {
            messageData.setMessageBody(msg);
        }
    }

    // Parsing the headers here posts their own GUI runnable, before this method posts its own.
    updateHeadersFromProcessedContent(phc);

    ThreadUtils.invokeLaterOnGuiThread(
        log,
        new Runnable() {
          public void run() {
            contentAvailableAction.emit(node, messageData.getMessageBody());
            if (headerModel != null) {
              // The newsgroups from the headers replace the fallback group added during load, or
              // the list is emptied when there are no parsed headers.
              setNewsgroupNames(headerModel.getNewsgroupNames());
            } else {
              setNewsgroupNames(Collections.<String>emptyList());
            }
            messageDataAvailable.emit(messageData);
          }
        }
    );
  }

  /**
   * Unlike displayImagePreview, the last MESSAGE and the last HEADERS entry win here. More than
   * two results is logged, because one message and one header file are expected.
   */
  private void displayPlainTextMessage(final Node node, Collection<ProcessedContent> results) {
    log.info("displayPlainTextMessage()");
      if (results.size() > 2) {
          log.warn(String.format("Hmmm, lots of messages(%d) for one message id", results.size()));
      }

      ProcessedContent msgPc = null;
      ProcessedContent hdrPc = null;
      for(ProcessedContent c : results) {
          if (ContentType.MESSAGE == c.getType()) {
              msgPc=c;
          } else if (ContentType.HEADERS == c.getType()) {
              hdrPc=c;
          }
      }
      // With no message entry the pane gets the text "No Content", and no message data is emitted.
      if(null==msgPc)  {
          log.error("Failed to find a processed content of message type for the given download job");
          ThreadUtils.invokeLaterOnGuiThread(
              log,
              new Runnable() {
                public void run() {
                  contentAvailableAction.emit(node, "No Content");
                }
              }
          );
          return;
      }

      if (null==hdrPc) {
        log.warn("Could not find headers for node " + node);
      }

      String msg = null;
      try {
          // An unreadable body file shows the error text instead, and the headers are not parsed.
          msg = FileUtils.readFileToString(msgPc.getFile());
      } catch (IOException ioe) {
          // The downloaded file can't be read, so an error message is shown
          log.error("Unable to read the downloaded message file", ioe);
          showErrorMessage();
          return;
    }

    messageData.setMessageBody(msg);

    updateHeadersFromProcessedContent(hdrPc);

    ThreadUtils.invokeLaterOnGuiThread(
        log,
        new Runnable() {
          public void run() {
            contentAvailableAction.emit(node, messageData.getMessageBody());
            if (headerModel != null) {
              setNewsgroupNames(headerModel.getNewsgroupNames());
            } else {
              setNewsgroupNames(Collections.<String>emptyList());
            }
            messageDataAvailable.emit(messageData);
          }
        }
    );
  }

  /**
   * Splits a cached headers file into lines. A read failure emits nothing, so headerModel stays
   * null and loadHeaders fetches from the server later.
   */
  private void updateHeadersFromProcessedContent(ProcessedContent processedContent)   {
      log.info("updateHeadersFromProcessedContent()");
      if (null!=processedContent) {
          String texts=null;
          try {
              texts=FileUtils.readFileToString(processedContent.getFile());
          } catch(IOException ioe)  {
              log.info("Cached headers no longer available, will retrieve from server as necessary.");
              //nothing will be filled in on the UI thread.
              return;
          }
          updateHeaders(Arrays.asList(texts.split("\n")));
      }
  }

  /**
   * Parses "Key: value" lines into an uppercase-keyed map and an original-case map for display,
   * then publishes both, with message ids, in a new HeaderModel on the GUI thread.
   */
  private void updateHeaders(Collection<String> headerStrings) {
    Map<String, String> headers = new ConcurrentHashMap<String, String>();
    Map<String, String> displayHeaders = new ConcurrentHashMap<String, String>();

    // Repeated headers are joined with newlines
    for (String headerString : headerStrings) {
      int colon = headerString.indexOf(":");
      // colon > 0 skips lines with no colon and lines that start with one. For example, "Path: a"
      // gives the key "Path", the upper key "PATH" and the value "a", and a second "Path: b" makes
      // both maps hold "a\nb".
      if (colon > 0) {
        String key = headerString.substring(0, colon);
        String upper = StringUtils.upperCase(key);
        String value = StringUtils.trimToNull(headerString.substring(colon + 1, headerString.length()));
        if (headers.containsKey(upper)) {
          headers.put(upper, headers.get(upper) + "\n" + value);
          displayHeaders.put(key, displayHeaders.get(key) + "\n" + value);
        } else {
          // An empty value such as "Subject:" is stored as "".
          headers.put(upper, value != null ? value : "");
          displayHeaders.put(key, value != null ? value : "");
        }
      }
    }

    Map<String, Collection<String>> messageIds = new HashMap<String, Collection<String>>();

    // Refresh the node before reading its elements
    node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);

    // Message ids are keyed by element name, taken from the node or else from the download model
    // of an nzb load.
    if (node != null && node.getElements() != null) {
      for (Element element : node.getElements()) {
        messageIds.put(element.getName(), element.getMessageIds().values());
      }
    } else if (nfoDownloadModel != null && nfoDownloadModel.getElements() != null) {
      for (Element element : nfoDownloadModel.getElements()) {
        messageIds.put(element.getName(), element.getMessageIds().values());
      }
    }
    ThreadUtils.invokeLaterOnGuiThread(
        log,
        new Runnable() {
          public void run() {
            // The model is built on the GUI thread, so the cache that loadHeaders reads is written
            // there.
            headerModel = new HeaderModel();
            headerModel.setHeaders(headers);
            headerModel.setDisplayHeaders(displayHeaders);
            headerModel.setMessageIds(messageIds);

            headersAvailable.emit(headerModel);
          }
        }
    );
  }


  @EventSubscriber(eventClass = JobCompletedEvent.class)
  public void onJobCompletedEvent(JobCompletedEvent event) {
    // Events are matched by job id against the header job and then the NFO job; other jobs are
    // ignored.
    if (headerDownloadJob != null && event.getJob() != null && event.getJob().getId() == headerDownloadJob.getId()) {
      log.info("headerDownloadJob onJobCompletedEvent()");
      if (headerDownloadJob.isSuccess()) {
        MultipleResult headerResults = (MultipleResult)headerDownloadJob.getResults().getResultForField(ResultField.ARTICLE_HEAD_LINE);
        // Each ARTICLE_HEAD_LINE result is one header line, parsed as in the cached-file path.
        updateHeaders(headerResults.getResults());
      } else {
        log.warn("Downloading headers for the exemplar article failed.");

        ThreadUtils.invokeLaterOnGuiThread(
            log,
            new Runnable() {
              public void run()
              {
                headersUnavailable.emit("Failed loading headers from server");
              }
            }
         );
      }
    } else if (nfoDownloadJob != null && event.getJob() != null && event.getJob().getId() == nfoDownloadJob.getId()) {
      log.info("nfoDwonloadJob onJobCompletedEvent()");
      if (nfoDownloadJob.isSuccess()) {
        MultipleResult contents = (MultipleResult) nfoDownloadJob.getResults().getResultForField(ResultField.PROCESSED_CONTENTS);
        // No node is passed, so displayBinaryContent reuses nfoDownloadModel and reads the NFO
        // from the job's processed contents.
        displayBinaryContent(null, contents.getResults());
      } else {
        // On failure both arguments are null, so the earlier download model is shown with the NFO
        // flag cleared.
        displayBinaryContent(null, null);
      }
    }
  }


  /**
   * Finds the newsgroups header case-insensitively, with the last matching key winning, and splits
   * it on commas without trimming. For example, "alt.a,alt.b" gives ["alt.a", "alt.b"].
   */
  private void setNewsgroupNamesFromHeaders(UsenetContent aggregate) {
    if (aggregate != null && aggregate.getHeaders() != null) {
      String key = null;
      for (String pkey : aggregate.getHeaders().keySet()) {
        if (pkey.equalsIgnoreCase("newsgroups")) {
          key = pkey;
        }
      }

      if (key != null) {
        String groupsString = aggregate.getHeaders().get(key);
        if (groupsString != null) {
          setNewsgroupNames(Arrays.asList(groupsString.split(",")));
        }
      }
    }
  }


  /**
   * Runs entirely on the calling thread and starts no job, because a search result carries only a
   * name and a group.
   */
  public void load(SearchResult result) {
    clear();

    setTitle(result.getName());
    setNewsgroupNames(Arrays.asList(result.getNewsgroupName()));

    // We don't actually have anything loaded, so set the signal
    // accordingly
    unknownDataLoading.emit();
  }

  /**
   * Builds the full-size image entries and the thumbnail entries. Ids come from the position, as
   * "iid-N" and "tid-N". Thumbnails are built only for positions below maxImagesToDisplay; for
   * example, with 120 files and a limit of 100 there are 120 image entries but 100 thumbnails.
   */
  private void loadImageData(MessageData messageData, List<File> files, String groupName) {
    List<MessageImageData> imageDataList = new ArrayList<MessageImageData>();
    List<MessageThumbnailData> thumbDataList = new ArrayList<MessageThumbnailData>();

    int index = 0;
    for (File file : files) {
      MessageImageData imageData = new MessageImageData();
      imageData.setId(String.format("iid-%d", index));
      // The file URI is HTML-escaped before being used as the image source.
      imageData.setSrc(StringEscapeUtils.escapeHtml(file.toURI().toString()));
      imageData.setAlt(file.getAbsolutePath());
      imageData.setTitle(file.getAbsolutePath());
      imageData.setFilePath(file.getAbsolutePath());

      if (index < maxImagesToDisplay) {
        QImage image = new QImage(file.getAbsolutePath());
        // A zero width or height means the constructor did not load the file, so loading is tried
        // once more before the width is read.
        if(image.width() == 0 || image.height() == 0) {
          log.warn("Image did not successfully load from disk");
          image.load(file.getAbsolutePath());
        }

        imageData.setWidth(image.width());

        File thumbFile = ImageUtils.buildThumbnail(image, groupName, file.getName());

        MessageThumbnailData thumbData = new MessageThumbnailData();
        thumbData.setId(String.format("tid-%d", index));
        thumbData.setFullSizeImage(imageData);
        thumbData.setSrc(StringEscapeUtils.escapeHtml(thumbFile.toURI().toString()));
        thumbData.setAlt(file.getAbsolutePath());
        thumbData.setTitle(file.getAbsolutePath());
        // Every thumbnail entry gets a fixed width of 100, whatever the image size.
        thumbData.setWidth(100);

        thumbDataList.add(thumbData);
      }

      imageDataList.add(imageData);
      index++;
    }

    messageData.setImages(imageDataList);
    messageData.setThumbnails(thumbDataList);
  }

    /**
     * Careful: there is no check that this Node is valid.
     * @return current Node's Id
     */

   public long getCurrentNodeId() {
      // Stays -1 after clear() and after nzb or search-result loads, because only load(long) sets
      // it.
      return currentNodeId;
    }
}
