/*
 * Builds a non-modal Qt debugging dialog that sends work-engine job requests (group, newest
 * overview, overview range, file download), pauses, resumes or stops jobs by id, and shows worker
 * queue figures. Button clicks reach private slots by signature strings, and each request slot
 * reads its text fields and passes them to the shared ActiveJobService. The constructor subscribes
 * the dialog to the event bus once the widgets exist. Bus handlers run on publishing threads and
 * hand their work to the GUI thread, which appends lines to the output list or the event text box.
 * The Done button and closing the window both unsubscribe the dialog.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.ServiceTrackerImpl;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.job.GetNewestOverviewJobParameters;
import com.valtanix.workengine.job.GroupParameters;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.OverviewJobParameters;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.Worker;
import com.valtanix.workengine.worker.WorkerType;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QClipboard;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QIntValidator;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStringListModel;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventServiceEvent;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class WorkEngineDialog extends QDialog {
	private static final Logger log = Logger.getLogger(WorkEngineDialog.class);
	
	private QLineEdit            groupNameEdit;
	private QPushButton          groupExecuteButton;
	private QPushButton          getNewestExecuteButton;
	private QPushButton            cancelButton;
	private QTextEdit            eventBusEdit;
	private QLineEdit            upperBoundEdit;
	private QLineEdit            lowerBoundEdit;
	private QPushButton          xoverButton;
	private QLineEdit            messageIdEdit;
	private QLabel articleWorkerLabel;
	private QLabel binaryContentDownloadWorkerLabel;
	private QLabel nntpWorkerLabel;
	private QPushButton updateWorkerStatusButton;
	private QPushButton fileDownloadButton;
	private QLineEdit fileDownloadEdit;
	private QLineEdit jobId;
	private QPushButton pauseJob;
	private QPushButton unpauseJob;
	private QPushButton stopJob;
	
	private QListView            outputList;
	private QStringListModel     outputModel;
	
	private ActiveJobService activeJobService;
	
	/**
	 * The service is fetched before the UI is built, and annotation processing runs last, so no
	 * bus handler can fire while outputModel or eventBusEdit is still null.
	 */
	public WorkEngineDialog() {
		activeJobService = WorkEngineController.getActiveJobService();
		
		buildUi();
		AnnotationProcessor.process(this);
	}
	
	private void buildUi() {
		setWindowTitle("WorkEngine Dialog");
		setModal(false);
        
        // Vertical stacking order is: grid frame, instruction label, output list, Clear/Copy row,
        // event-bus text box.
        QFrame topFrame = new QFrame();
        setLayout(new QVBoxLayout(this));
        layout().addWidget(topFrame);
        QGridLayout topLayout = new QGridLayout();
        QLabel label = new QLabel("Choose an NNTP Command to issue");
        layout().addWidget(label);
        
        // Row 0 holds no widgets and takes the stretch, which pushes the control rows to the
        // bottom of the grid frame; i therefore starts at 1.
        topLayout.setRowStretch(0, 10);
        
        int i = 1;
        
        topFrame.setLayout(topLayout);
        
        QLabel groupNameLabel = new QLabel("GroupName");
        groupNameLabel.setAlignment(Qt.AlignmentFlag.AlignRight);
        topLayout.addWidget(groupNameLabel, i, 1);
		groupNameEdit = new QLineEdit(this);
		groupNameEdit.setText("giganews.mimo");
		topLayout.addWidget(groupNameEdit, i, 2);
		groupExecuteButton = new QPushButton("Group", this);
		// Qt Jambi connects by signature string, so renaming a slot or changing its parameter
		// types requires updating this string, or the click silently stops working.
		groupExecuteButton.clicked.connect(this, "executeGroupCommand(Boolean)");
		topLayout.addWidget(groupExecuteButton, i, 3);
		++i;
		
		getNewestExecuteButton = new QPushButton("Get Newest", this);
		getNewestExecuteButton.clicked.connect(this, "executeNewestXoverCommand(Boolean)");
		topLayout.addWidget(getNewestExecuteButton, i, 3);
		++i;

		topLayout.addWidget(new QLabel("Upper"), i, 0);
		topLayout.addWidget(new QLabel("Lower"), i, 1);
		++i;
		upperBoundEdit = new QLineEdit(this);
		// QIntValidator limits typing to integers but still accepts intermediate input such as an
		// empty field; the request slots catch the resulting NumberFormatException.
		upperBoundEdit.setValidator(new QIntValidator(upperBoundEdit));
		upperBoundEdit.setText("10");
		topLayout.addWidget(upperBoundEdit, i, 0);
		lowerBoundEdit = new QLineEdit(this);
		lowerBoundEdit.setValidator(new QIntValidator(lowerBoundEdit));
		lowerBoundEdit.setText("0");
		topLayout.addWidget(lowerBoundEdit, i, 1);
		xoverButton = new QPushButton("XOVER", this);
		xoverButton.clicked.connect(this, "executeXoverCommand(Boolean)");
		topLayout.addWidget(xoverButton, i, 3);
		++i;

		messageIdEdit = new QLineEdit(this);
		messageIdEdit.setText("<Jr2dnZD7JKcxpn_RnZ2dnUVZ_o-dnZ2d@giganews.com>");
		topLayout.addWidget(messageIdEdit, i, 2);
		++i;
		
        QLabel binaryContentIdLabel = new QLabel("Binary Content Id");
        binaryContentIdLabel.setAlignment(Qt.AlignmentFlag.AlignRight);
        topLayout.addWidget(binaryContentIdLabel, i, 1);
        
        fileDownloadEdit = new QLineEdit(this);
		fileDownloadEdit.setValidator(new QIntValidator(fileDownloadEdit));
		fileDownloadEdit.setText("51");
		topLayout.addWidget(fileDownloadEdit, i, 2);
		fileDownloadButton = new QPushButton("File DL", this);
		fileDownloadButton.clicked.connect(this, "downloadFile()");
		topLayout.addWidget(fileDownloadButton, i, 3);
		++i;
		
		cancelButton = new QPushButton(this);
		cancelButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "done")); 
		topLayout.addWidget(cancelButton, i, 3);
		cancelButton.clicked.connect(this, "cancelButtonClicked(Boolean)");
		++i;
		
        jobId = new QLineEdit(this);
		topLayout.addWidget(jobId, i, 0);
		pauseJob = new QPushButton("Pause Job", this);
		pauseJob.clicked.connect(this, "pauseJob()");
		topLayout.addWidget(pauseJob, i, 1);
		unpauseJob = new QPushButton("Unpause Job", this);
		unpauseJob.clicked.connect(this, "unpauseJob()");
		topLayout.addWidget(unpauseJob, i, 2);
		stopJob = new QPushButton("Stop Job", this);
		stopJob.clicked.connect(this, "stopJob()");
		topLayout.addWidget(stopJob, i, 3);
		++i;
		
		articleWorkerLabel = new QLabel("article", this);
		binaryContentDownloadWorkerLabel = new QLabel("bcd", this);
		nntpWorkerLabel = new QLabel("nntp", this);
		updateWorkerStatusButton = new QPushButton("Workers", this);
		updateWorkerStatusButton.clicked.connect(this, "updateWorkerStatusButtonClicked()");
		topLayout.addWidget(articleWorkerLabel, i, 0);
		topLayout.addWidget(binaryContentDownloadWorkerLabel, i, 1);
		topLayout.addWidget(nntpWorkerLabel, i, 2);
		// This is the last grid row, so i is not incremented after it.
		topLayout.addWidget(updateWorkerStatusButton, i, 3);
		

		outputList = new QListView();
		outputList.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		outputModel = new QStringListModel();
		outputList.setModel(outputModel);

		layout().addWidget(outputList);
		
		QFrame topButtonFrame = new QFrame();
		layout().addWidget(topButtonFrame);
		QGridLayout buttonLayout = new QGridLayout();
		topButtonFrame.setLayout(buttonLayout);
		QPushButton clearOutputButton = new QPushButton("Clear");
		clearOutputButton.clicked.connect(this, "clearOutputClicked()");
		buttonLayout.addWidget(clearOutputButton, 0, 0);
		QPushButton copyOutputButton = new QPushButton("Copy");
		copyOutputButton.clicked.connect(this, "copyOutputClicked()");
		buttonLayout.addWidget(copyOutputButton, 0, 1);

		eventBusEdit = new QTextEdit();
		eventBusEdit.setAlignment(Qt.AlignmentFlag.AlignBottom);
		eventBusEdit.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOn);
		layout().addWidget(eventBusEdit);
	}
	
	public void pauseJob() {
		// The job id field has no validator. Empty or non-numeric text is logged and ignored.
		try {
			activeJobService.pauseJob(Long.parseLong(jobId.text()));
		} catch (NumberFormatException e) {
			log.warn("Invalid job id: " + jobId.text());
		}
	}
	
	public void unpauseJob() {
		try {
			activeJobService.unpauseJob(Long.parseLong(jobId.text()));
		} catch (NumberFormatException e) {
			log.warn("Invalid job id: " + jobId.text());
		}
	}

	public void stopJob() {
		try {
			activeJobService.stopJob(Long.parseLong(jobId.text()));
		} catch (NumberFormatException e) {
			log.warn("Invalid job id: " + jobId.text());
		}
	}
	
	
	/**
	 * A new model replaces the old one rather than removing rows. Later bus lines go into the new
	 * model because the handler reads the outputModel field when it runs. The outputId counter is
	 * not reset, so numbering continues, for example from #42 to #43.
	 */
	public void clearOutputClicked() {
		outputModel = new QStringListModel();
		outputList.setModel(outputModel);
	}
	
	/**
	 * Collects the selected rows of the single-column list, joins them with newlines and puts the
	 * result on the system clipboard; with nothing selected, the joined text is an empty string.
	 */
	public void copyOutputClicked() {
		QItemSelectionModel selectionModel = outputList.selectionModel();
				
		List<String> lines = new LinkedList<String>();
		for(QModelIndex row : selectionModel.selectedRows()) {
			// The cast holds because a QStringListModel only stores strings.
			String line = (String)outputModel.data(row);
			lines.add(line);
		}
		QClipboard clipboard = QApplication.clipboard();
		String text = StringUtils.join(lines, "\n");
		clipboard.setText(text);
	}
	
	/**
	 * Numbers each output line; the first event shown gets #1.
	 */
	private AtomicLong outputId = new AtomicLong(0);
	@EventSubscriber(eventClass=MimoEvent.class)
	public void listenToEventBus(final MimoEvent event) {
		// The thread name is captured here, on the publishing thread, because inside the Runnable
		// it would always be the GUI thread.
		final String thread = Thread.currentThread().toString();
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() { @Override
				public void run() {
					
                    // Appends a new last row, then fills it; rowCount before the insert is that
                    // new row's index.
                    int row = outputModel.rowCount();
                    outputModel.insertRow(row);
                    QModelIndex index = outputModel.index(row, 0);
                    
                    // The subscriber count is read when the Runnable runs on the GUI thread, not
                    // when the event was published.
                    long listenerCount = EventMaster.getEventService().getSubscribers(event.getClass()).size();
                    
                    String text = String.format("%s #%d (thread=%s, listenerCount=%d): %s", 
                    		new Date(),
                    		outputId.incrementAndGet(),
                    		thread,
                    		listenerCount,
                    		event.toString());
                    // Caps each line at 250 characters plus "...", so a 300-character line becomes
                    // 253 characters.
                    if(text.length() > 250) {
                    	text = text.substring(0, 250) + "...";
                    }
                    outputModel.setData(index, text);
				}
		});
	}
	
	@EventSubscriber(eventClass=EventServiceEvent.class)
	public void listenToEventBusEvents(final EventServiceEvent eventServiceEvent) {
		log.debug("Received EventBus Event: "+eventServiceEvent);
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() { @Override
				public void run() {
					eventBusEdit.append(eventServiceEvent.toString());
				}
		});		
	}
	
	
	private void downloadFile() {
		try {
			// The field's integer is wrapped in FileDownloadJobParameters and sent as an
			// INDEXED_DOWNLOAD_FILE job request; text that fails to parse is logged and no job is
			// requested.
			activeJobService.requestJob(JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(Long.parseLong(fileDownloadEdit.text())));
		} catch (NumberFormatException e) {
			log.warn("Invalid node id: " + fileDownloadEdit.text());
		}
	}
	
	/**
	 * The Boolean is unused but must stay, because the signature string passed to connect includes
	 * it; the group name is sent as typed, with no check.
	 */
	private void executeGroupCommand(Boolean state) {
		activeJobService.requestJob(JobType.GROUP, new GroupParameters(groupNameEdit.text()));
	}
	
	private void executeNewestXoverCommand(final Boolean state) {
		activeJobService.requestJob(JobType.NEWEST_OVERVIEW, new GetNewestOverviewJobParameters(groupNameEdit.text()));
	}
	
	private void executeXoverCommand(final Boolean state) {
		// The parameter order is group, upper, lower. QIntValidator still allows intermediate text
		// such as an empty field, which is logged and ignored.
		try {
			activeJobService.requestJob(JobType.OVERVIEW, new OverviewJobParameters(groupNameEdit.text(),Long.parseLong(upperBoundEdit.text()), Long.parseLong(lowerBoundEdit.text())));
		} catch (NumberFormatException e) {
			log.warn("Invalid bounds: " + upperBoundEdit.text() + " / " + lowerBoundEdit.text());
		}

	}
	
	/**
	 * Hides the dialog, unsubscribes it from the bus so no more GUI-thread updates are queued for
	 * it, then schedules native disposal; any exception is logged instead of propagating into the
	 * Qt event loop.
	 */
	private void cancelButtonClicked(Boolean disconnect) {
		try {
			this.hide();
			// hide() does not trigger closeEvent, so this path must unsubscribe itself.
			AnnotationProcessor.unprocess(this);
			this.disposeLater();
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Each label shows the worker's job queue depth, its count of incomplete jobs and the depth of
	 * its executor queue; the NNTP label shows both the plain and the pipelined executor depths.
	 * Any ActivityCompletionEvent subscribers are then written to the debug log.
	 */
	private void updateWorkerStatusButtonClicked() {
        // A null from getWorkerFor would throw a NullPointerException here, inside the click
        // handler.
        Worker articleProcessorWorker = ServiceTrackerImpl.getInstance().getWorkerFor(WorkerType.ARTICLE_PROCESSOR);
	    articleWorkerLabel.setText(String.format("Art - %d - %d - %d", articleProcessorWorker.getJobQueueDepth(), articleProcessorWorker.getIncompleteJobs().size(), articleProcessorWorker.getExecutorQueueDepth(ExecutorType.ArticleProcessor)));
	    
	    Worker nntpWorker = ServiceTrackerImpl.getInstance().getWorkerFor(WorkerType.NNTP);
	    nntpWorkerLabel.setText(String.format("NNTP - %d - %d - %d/%d", nntpWorker.getJobQueueDepth(), nntpWorker.getIncompleteJobs().size(), nntpWorker.getExecutorQueueDepth(ExecutorType.Nntp), nntpWorker.getExecutorQueueDepth(ExecutorType.NntpPipelined)));
	     	    
	    for (Object activityCompletionEventListener : EventMaster.getEventService().getSubscribersToClass(ActivityCompletionEvent.class)) {
	    	log.debug(activityCompletionEventListener);
	    }
	}
	
	@Override
	protected void disposed() {
		// Disconnects the Done slot before the base class releases the native object, so no click
		// is delivered while disposal runs.
		cancelButton.clicked.disconnect(this, "cancelButtonClicked(Boolean)");
		super.disposed();
	}
	
	@Override
	protected void closeEvent(QCloseEvent event) {
		// Covers closing through the window frame, which bypasses cancelButtonClicked; without
		// this, the bus would keep calling handlers on a closed dialog.
		AnnotationProcessor.unprocess(this);
		super.closeEvent(event);
	}
}
