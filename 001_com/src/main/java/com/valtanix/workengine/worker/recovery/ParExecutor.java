/*
 * Runs Par recovery work by giving each activity its own new thread, which calls executeWith with
 * this executor. That activity can then use parVerify to fill a recovery set and recover to repair
 * it. finishSession interrupts and drops the current thread before the base session ends.
 */
package com.valtanix.workengine.worker.recovery;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.common.recovery.par2.RecoveryException;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.job.filedownload.FileRecoverySet;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.AbstractExecutor;
import com.valtanix.workengine.worker.ExecutorType;

import java.util.List;

import org.apache.log4j.Logger;

public class ParExecutor
extends AbstractExecutor
{
	private static final Logger log = Logger.getLogger(ParExecutor.class);

	/**
	 * Set by executeActivityInThread and cleared only by finishSession. A non-null value at a new
	 * start is logged as an error.
	 */
	private Thread thread;

	public ParExecutor()
	{
		super(ExecutorType.Par);

		//Get the Executor started, we're up and running:
		startup();
	}

	/**
	 * A file failing with RecoveryException is logged and skipped. An interruption restores the
	 * flag and stops adding. The same set passed in is returned.
	 */
	public FileRecoverySet parVerify(List<FileDownloadFile> nntpBinaries, FileRecoverySet recoverySet, ProgressComponent progress)
	{
		//Add each decoded file to the recovery set:
		for(FileDownloadFile nntpBinaryInfo : nntpBinaries)
		{
			try
			{
				recoverySet.add(nntpBinaryInfo.getDecodedFile());
			} catch (RecoveryException e) {
				log.error(e);
			} catch (InterruptedException e) {
				log.error(e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		return recoverySet;
	}

	/**
	 * Every ParExecutor compares equal to any object.
	 */
	public int compareTo(Object o)
	{
		return 0;
	}

	public boolean isThreadable()
	{
		return true;
	}

	@Override
	public void finishSession()
	{
		if(this.thread != null)
		{
			//Interrupt the running thread and drop it:
			this.thread.interrupt();
			this.thread = null;
		}
		super.finishSession();
	}


	public void executeActivityInThread(Activity activity)
	{
		if(this.thread != null)
		{
			log.error("Thread was not null prior to new creation!");
		}

		//Always create a new thread for each activity:
		this.thread = new ParExecutorThread(activity, this);

		thread.start();
	}


	/**
	 * Any InterruptedException from the set passes to the caller.
	 */
	public boolean recover(FileRecoverySet recoverySet) throws InterruptedException
	{
		return recoverySet.recover();
	}

	private class ParExecutorThread extends Thread
	{
		private final Activity activity;
		private ParExecutor executor;

		public ParExecutorThread(Activity activity, ParExecutor executor)
		{
			super();
			this.activity = activity;
			this.executor = executor;
		}

		@Override
		public void run()
		{
			activity.executeWith(executor);
		}

	}
}
