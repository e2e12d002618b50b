/*
 * Builds the work engine's events through static factory methods, so call sites never call event
 * constructors or touch the id counter directly. Every builder but one draws a fresh sequential id
 * from EventMaster.getNextEventId() and passes it as the first constructor argument, followed by
 * the caller's data. Nothing here publishes an event: the caller gets back a MimoEvent and posts
 * it where it chooses. The id counter is a single shared atomic value, so events built on
 * different threads still get distinct ids, and the ids follow the order the builders ran, not the
 * order the events are posted.
 */
package com.valtanix.workengine.event;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.event.events.BrowserCoreStartupEvent;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.browser.server.Server;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.WorkEngineService;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.RetryableActivity;
import com.valtanix.workengine.event.events.ActiveJobServiceCompletedJobEvent;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.event.events.ActivityReplacedEvent;
import com.valtanix.workengine.event.events.ActivityRetryEvent;
import com.valtanix.workengine.event.events.DeregisterThisWorkerEvent;
import com.valtanix.workengine.event.events.ExecutorAvailableEvent;
import com.valtanix.workengine.event.events.InternalJobExceptionEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.JobHasActivitiesEvent;
import com.valtanix.workengine.event.events.JobNotificationEvent;
import com.valtanix.workengine.event.events.JobPausedEvent;
import com.valtanix.workengine.event.events.JobPriorityChangedEvent;
import com.valtanix.workengine.event.events.JobUnpausedEvent;
import com.valtanix.workengine.event.events.MarkNewsgroupReadEvent;
import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.event.events.NntpCommandExecutionFailureEvent;
import com.valtanix.workengine.event.events.NntpConnectionStartedEvent;
import com.valtanix.workengine.event.events.NntpResponseReceivedEvent;
import com.valtanix.workengine.event.events.PipelineStartedEvent;
import com.valtanix.workengine.event.events.RegisterThisWorkerEvent;
import com.valtanix.workengine.event.events.SearchResultsResetEvent;
import com.valtanix.workengine.event.events.ServiceSuccessfullyStartedEvent;
import com.valtanix.workengine.event.events.StartupFailureEvent;
import com.valtanix.workengine.event.events.SystemShutdownEvent;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.event.events.WorkerSuccessfullyRegisteredEvent;
import com.valtanix.workengine.event.events.configuration.BlockListEntriesAddedEvent;
import com.valtanix.workengine.event.events.configuration.BlockListOverwrittenEvent;
import com.valtanix.workengine.event.events.content.ContentProcessedEvent;
import com.valtanix.workengine.event.events.content.FinishedProcessingArticlesEvent;
import com.valtanix.workengine.event.events.content.SwitchThreadListViewForGroupEvent;
import com.valtanix.workengine.event.events.filedownload.ActivityProviderHasNewActivitiesEvent;
import com.valtanix.workengine.event.events.filedownload.FileDownloadRequestEvent;
import com.valtanix.workengine.event.events.filedownload.FileRecoveryCompleteEvent;
import com.valtanix.workengine.event.events.filedownload.FileRetrievalCompleteEvent;
import com.valtanix.workengine.event.events.newsgroup.SubscriptionAddedEvent;
import com.valtanix.workengine.event.events.newsgroup.SubscriptionRemovedEvent;
import com.valtanix.workengine.event.events.nntp.NewsgroupListUpdatedEvent;
import com.valtanix.workengine.event.events.nntp.NntpConnectionDeathEvent;
import com.valtanix.workengine.event.events.nntp.NntpExecutorDeathEvent;
import com.valtanix.workengine.event.events.nntp.NntpPipelineDeathEvent;
import com.valtanix.workengine.event.events.nntp.UpdatedServerInfoEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.filedownload.FileDownloadActivityProvider;
import com.valtanix.workengine.job.filedownload.FileDownloadError;
import com.valtanix.workengine.job.filedownload.FileRetrievalOrganizer;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.Worker;
import com.valtanix.workengine.worker.WorkerType;
import com.valtanix.workengine.worker.nntp.NntpConnection;
import com.valtanix.workengine.worker.nntp.NntpExecutor;
import com.valtanix.workengine.worker.nntp.NntpPipeline;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds only static builders and no state of its own. Each builder call advances the counter kept
 * in EventMaster by one, except the priority-changed builder.
 */
public class EventFactory {

	
	/**
	 * The constructor takes whoFor before the worker, the reverse of this method's parameter
	 * order, so keep both orders in step if either signature changes.
	 */
	public static MimoEvent buildRegisterThisWorkerEventFor(Worker worker, String whoFor) {
		return new RegisterThisWorkerEvent(EventMaster.getNextEventId(), whoFor, worker);
	}

	/**
	 * Mirrors the register builder, with the same string-first, worker-last constructor order.
	 */
	public static MimoEvent buildDeregisterThisWorkerEventFor(Worker worker, String whoFor) {
		return new DeregisterThisWorkerEvent(EventMaster.getNextEventId(), whoFor, worker);
	}
	
	public static MimoEvent buildExecutorAvailableEvent(Executor newExecutor) {
		return new ExecutorAvailableEvent(EventMaster.getNextEventId(), newExecutor);
	}
	
	public static MimoEvent buildStartupFailureEvent(String serviceName) {
		return new StartupFailureEvent(EventMaster.getNextEventId(), serviceName);
	}

	/**
	 * The cause is typed as InterruptedException, so a caller holding any other exception cannot
	 * use this builder.
	 */
	public static MimoEvent buildNntpCommandExecutionFailureEvent(NNTPCommand failedCommand, InterruptedException interruptedException) {
		return new NntpCommandExecutionFailureEvent(EventMaster.getNextEventId(), failedCommand, interruptedException);
	}

	/**
	 * The response text goes to the constructor before the activity, the reverse of this method's
	 * parameters.
	 */
	public static MimoEvent buildNntpResponseReceivedEvent(Activity activity, String response) {
		return new NntpResponseReceivedEvent(EventMaster.getNextEventId(), response, activity);
	}
	
	/**
	 * The executor name precedes the activity in the constructor, again reversed from the
	 * parameter order.
	 */
	public static MimoEvent buildActivityCompletionEvent(Activity activity, String executorName) {
		return new ActivityCompletionEvent(EventMaster.getNextEventId(), executorName, activity);
	}

	/**
	 * Accepts only a RetryableActivity, so a plain Activity cannot become a retry event through
	 * this builder.
	 */
	public static MimoEvent buildActivityRetryEvent(RetryableActivity activity, String executorName) {
		return new ActivityRetryEvent(EventMaster.getNextEventId(), executorName, activity);
	}
	
	public static MimoEvent buildPipelineStartedEvent(NntpPipeline pipeline) {
		return new PipelineStartedEvent(EventMaster.getNextEventId(), pipeline);
	}
	
	public static MimoEvent buildSystemStartupEvent(UserCredentials activeUser) {
		return new SystemStartupEvent(EventMaster.getNextEventId(), activeUser);
	}

	/**
	 * Passes null as the second constructor argument, the slot where several other builders pass a
	 * name string.
	 */
	public static MimoEvent buildJobCompletedEvent(ActiveJob job) {
		return new JobCompletedEvent(EventMaster.getNextEventId(), null, job);
	}

	/**
	 * Also passes null in that second slot. Here whoFor is a WorkerType, not a string, and it goes
	 * after the job.
	 */
	public static MimoEvent buildJobHasActivitiesEvent(ActiveJob activeJob, WorkerType whoFor) {
		return new JobHasActivitiesEvent(EventMaster.getNextEventId(), null, activeJob, whoFor);
	}

	public static MimoEvent buildWorkerSuccessfullyRegisteredEvent(Worker worker) {
		return new WorkerSuccessfullyRegisteredEvent(EventMaster.getNextEventId(), worker);
	}
	
	/**
	 * The parameter named serviceName is the WorkEngineService object itself, not a string, and it
	 * is handed over unchanged.
	 */
	public static MimoEvent buildServiceSuccessfullyStartedEvent(WorkEngineService serviceName) {
		return new ServiceSuccessfullyStartedEvent(EventMaster.getNextEventId(), serviceName);
	}
	
	/**
	 * Returns a FinishedProcessingArticlesEvent despite the method name. groupId and the newsgroup
	 * come before the two content lists, whereas buildContentProcessedEvent takes the newsgroup
	 * last. Neither method checks that groupId matches the newsgroup.
	 */
	public static MimoEvent buildFinishedProcessingContentEvent(long groupId, Newsgroup newsgroup, List<BinaryPart> binaries, List<Message> messages) {
		return new FinishedProcessingArticlesEvent(EventMaster.getNextEventId(), groupId, newsgroup, binaries, messages);
	}

	public static MimoEvent buildContentProcessedEvent(long groupId, List<BinaryPart> binaries, List<Message> messages, Newsgroup newsgroup) {
		return new ContentProcessedEvent(EventMaster.getNextEventId(), groupId, binaries, messages, newsgroup);
	}
	
	public static MimoEvent buildMarkNewsgroupReadEvent(String newsgroupName) {
		return new MarkNewsgroupReadEvent(EventMaster.getNextEventId(), newsgroupName);
	}

	public static MimoEvent buildSubscriptionAddedEvent(Subscription newSubscription) {
		return new SubscriptionAddedEvent(EventMaster.getNextEventId(), newSubscription);
	}
	
	public static MimoEvent buildSubscriptionRemovedEvent(Subscription oldSubscription) {
		return new SubscriptionRemovedEvent(EventMaster.getNextEventId(), oldSubscription);
	}
	
	public static MimoEvent buildSwitchThreadListViewForGroupEvent(String groupName) {
		return new SwitchThreadListViewForGroupEvent(EventMaster.getNextEventId(), groupName);
	}

	/**
	 * Varargs: a call with no entries passes an empty array, and if the caller supplies an array
	 * explicitly, that same array reference goes to the event, not a copy.
	 */
	public static MimoEvent buildBlockListEntriesAddedEvent(BlockListEntry... entries) {
		return new BlockListEntriesAddedEvent(EventMaster.getNextEventId(), entries);
	}
	
	/**
	 * Same varargs rule as the entries-added builder: an explicit array is passed by reference,
	 * and an empty call yields a zero-length array.
	 */
	public static MimoEvent buildBlockListOverwrittenEvent(BlockListEntry... overwrittenBlockList) {
		return new BlockListOverwrittenEvent(EventMaster.getNextEventId(), overwrittenBlockList);
	}

	/**
	 * Takes no arguments, so the event carries only its new id.
	 */
	public static MimoEvent buildShutdownEvent() {
		return new SystemShutdownEvent(EventMaster.getNextEventId());
	}
	
	public static MimoEvent buildNntpConnectionStartedEvent(NntpConnection connection) {
		return new NntpConnectionStartedEvent(EventMaster.getNextEventId(), connection);
	}
	
	public static MimoEvent buildNntpConnectionDeathEvent(NntpConnection connection, Exception exception) {
		return new NntpConnectionDeathEvent(EventMaster.getNextEventId(), connection, exception);
	}
	
	public static MimoEvent buildNntpExecutorDeathEvent(NntpExecutor executor, String message) {
		return new NntpExecutorDeathEvent(EventMaster.getNextEventId(), executor, message);
	}

	/**
	 * Builds an ActivityExceptionEvent that carries a message string and no Throwable, unlike the
	 * internal job exception builder below.
	 */
	public static MimoEvent buildActivityFailedEvent(Activity activity, String message) {
		return new ActivityExceptionEvent(EventMaster.getNextEventId(), activity, message);
	}

	/**
	 * The id parameter is the caller's own value and is separate from the fresh event id drawn
	 * here, so the event holds two numbers, for example 42 from the caller and the next counter
	 * value.
	 */
	public static MimoEvent buildInternalJobExceptionEvent(long id, String source, Exception exception){ 
		return new InternalJobExceptionEvent(EventMaster.getNextEventId(), id, source, exception);
	}

	public static MimoEvent buildNntpPipelineDeathEvent(NntpPipeline pipeline, String message) {
		return new NntpPipelineDeathEvent(EventMaster.getNextEventId(), pipeline, message);
	}
	
	public static MimoEvent buildNewsgroupListUpdatedEvent(List<Newsgroup> newsgroups) {
		return new NewsgroupListUpdatedEvent(EventMaster.getNextEventId(),  newsgroups);
	}
	
	/**
	 * Unlike every other builder here, this one calls the no-argument constructor and never calls
	 * getNextEventId(). The shared counter is not advanced, and the event's id is whatever that
	 * constructor sets.
	 */
	public static MimoEvent buildJobPriorityChangedEvent() {
		return new JobPriorityChangedEvent();
	}
	
	public static MimoEvent buildActivityProviderHasNewActivitiesEvent(long jobId, FileDownloadActivityProvider activityProvider) {
		return new ActivityProviderHasNewActivitiesEvent(EventMaster.getNextEventId(), jobId, activityProvider);
	}
	
	public static MimoEvent buildFileDownloadRequestEvent(long fileId, FileDownloadFile fileDownloadFile) {
		return new FileDownloadRequestEvent(EventMaster.getNextEventId(), fileId, fileDownloadFile);
	}
	
	public static MimoEvent buildFileRetrievalCompleteEvent(long jobId, FileRetrievalOrganizer organizer) {
		return new FileRetrievalCompleteEvent(EventMaster.getNextEventId(), jobId, organizer);
	}
	
	/**
	 * Short form of the recovery event. The overload below also carries two file collections, and
	 * each form draws exactly one event id.
	 */
	public static MimoEvent buildFileRecoveryCompleteEvent(long activityId, boolean continuePipeline, FileDownloadError error) {
		return new FileRecoveryCompleteEvent(EventMaster.getNextEventId(), activityId, continuePipeline, error);
	}

	/**
	 * The map and list are passed through as given, with no check for null or empty. activityId is
	 * the caller's value, and the event still receives its own id.
	 */
	public static MimoEvent buildFileRecoveryCompleteEvent(long activityId, boolean continuePipeline, FileDownloadError error, Map<File, File> ageRetiredDirectForgottenFiles, List<File> coalescableDirectForgottenFiles) {
		return new FileRecoveryCompleteEvent(EventMaster.getNextEventId(), activityId, continuePipeline, error, ageRetiredDirectForgottenFiles, coalescableDirectForgottenFiles);
	}

	public static MimoEvent buildProgressingComponentEvent(ProgressComponent progressingComponent) {
		return new ProgressingComponentEvent(EventMaster.getNextEventId(), progressingComponent);
	}
	
	public static MimoEvent buildJobPausedEvent(long jobId) {
		return new JobPausedEvent(EventMaster.getNextEventId(), jobId);
	}

	public static MimoEvent buildJobUnpausedEvent(long jobId) {
		return new JobUnpausedEvent(EventMaster.getNextEventId(), jobId);
	}

	/**
	 * Carries the job id, then the old activity, then the new one, in the same order as the
	 * parameters.
	 */
	public static MimoEvent buildActivityReplacedEvent(long jobId, Activity oldActivity, Activity newActivity) {
		return new ActivityReplacedEvent(EventMaster.getNextEventId(), jobId, oldActivity, newActivity);
	}

	public static MimoEvent buildUpdatedServerInfoEvent(Server updatedServerInfo) {
		return new UpdatedServerInfoEvent(EventMaster.getNextEventId(), updatedServerInfo);
	}

	/**
	 * The Action value comes from the event class's own nested type and is passed through
	 * unchanged.
	 */
	public static MimoEvent buildActiveJobServiceJobIndexerUpdatedEvent(ActiveJob job, ActiveJobServiceJobIndexerUpdatedEvent.Action action) {
		return new ActiveJobServiceJobIndexerUpdatedEvent(EventMaster.getNextEventId(), job, action);
	}

	public static MimoEvent buildActiveJobServiceCompletedJobEvent(CompletedJob completedJob, ActiveJobServiceCompletedJobEvent.Action action) {
		return new ActiveJobServiceCompletedJobEvent(EventMaster.getNextEventId(), completedJob, action);
	}

	/**
	 * Builds a browser-side event type from this workengine factory, numbered from the same shared
	 * counter as every other event here.
	 */
	public static MimoEvent buildBrowserCoreStartupEvent(String browserCoreLocation) {
		return new BrowserCoreStartupEvent(EventMaster.getNextEventId(), browserCoreLocation);
	}

	/**
	 * Title and message are each given as a code plus an argument list. All six values go to the
	 * event without checks, so null lists or a null iconUrl reach it as they are.
	 */
	public static MimoEvent buildJobNotificationEvent(ActiveJob job, String titleCode, List<String> titleArguments, String messageCode, List<String> messageArguments, String iconUrl) {
		return new JobNotificationEvent(EventMaster.getNextEventId(), job, titleCode, titleArguments, messageCode, messageArguments, iconUrl);
	}

	
	/**
	 * Takes no arguments; like the shutdown builder, the event holds only its new id.
	 */
	public static MimoEvent buildSearchResultsResetEvent() {
		return new SearchResultsResetEvent(EventMaster.getNextEventId());
	}

}
