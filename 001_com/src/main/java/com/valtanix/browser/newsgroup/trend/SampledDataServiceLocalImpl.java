/*
 * Supplies each newsgroup's sampled post dates, reusing stored samples while they are fresh and
 * otherwise starting an overview sampling job. A request looks up data through the DAO and then
 * either raises a SampledDataEvent at once or records the new job under the newsgroup name. The
 * job's completion event later removes that entry, merges the result into the DAO and raises the
 * event. Both steps are synchronized on the instance, so only one thread at a time touches the job
 * map. The DAO and job service setters must be called before any sampling request.
 */
package com.valtanix.browser.newsgroup.trend;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.trend.dao.SampledDataDAO;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.OverviewSampleJob;
import com.valtanix.workengine.job.OverviewSampleJobParameters;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.SingleResult;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class SampledDataServiceLocalImpl implements SampledDataService
{
	private static final Logger log = Logger.getLogger(SampledDataServiceLocalImpl.class);
	
	private final EventSupport eventSupport;
	/**
	 * Maps a newsgroup name to its sampling job in progress. An entry blocks further jobs for that
	 * name until the job's completion event arrives.
	 */
	private final HashMap<String, ActiveJob> samplingJobs = new HashMap<String, ActiveJob>();
	
	private SampledDataDAO dao;
	private ActiveJobService activeJobService;
	
	public SampledDataServiceLocalImpl()
	{
		eventSupport = new SimpleEventSupport();
		// Registers the @EventSubscriber method below with the event bus, so job completion events
		// reach this instance.
		AnnotationProcessor.process(this);
	}
	
	public void sampleNewsgroup(Newsgroup newsgroup)
	{
		
		// Passes the current time as the reference point for the staleness check.
		sampleNewsgroup(newsgroup, Calendar.getInstance().getTime());
	}
	
	synchronized void sampleNewsgroup(Newsgroup newsgroup, Date now)
	{
		if (newsgroup == null)
		{
			throw new NullPointerException("Supplied newsgroup can not be null");
		}
		
		SampledData sampledData = dao.find(newsgroup.getName());
		
		if ((sampledData == null) || sampledData.isEmpty() || sampledData.isStale(now))
		{
			if (samplingJobs.containsKey(newsgroup.getName()))
			{
				// A job for this newsgroup is already running and its completion will raise the
				// event, so nothing is raised here.
				return;
			}
			
			ActiveJob activeJob = activeJobService.buildJob(JobType.OVERVIEW_SAMPLE,
					new OverviewSampleJobParameters(newsgroup.getName(), 10));
			
			samplingJobs.put(newsgroup.getName(), activeJob);
			activeJobService.requestJob(activeJob);
		}
		else
		{
			raiseEvent(new SampledDataEvent(this, sampledData));
		}
	}
	
	@EventSubscriber(eventClass=JobCompletedEvent.class)
	public synchronized void onJobCompletedEvent(JobCompletedEvent event)
	{
		if (event.getJob() instanceof OverviewSampleJob)
		{
			OverviewSampleJob overviewSampleJob = (OverviewSampleJob) event.getJob();
			String newsgroupName = overviewSampleJob.getNewsgroupName();
		
			// The entry is removed first; the branches below put it back when the completed job is
			// not the one this service recorded.
			ActiveJob activeJob = samplingJobs.remove(newsgroupName);
			
			if (activeJob == null)
			{
				log.error("Received JobCompletedEvent for a OverviewSampleJob we didn't start");
				return;
			}
			else if (activeJob != overviewSampleJob)
			{
				log.error("Received JobCompletedEvent for an OverviewSampleJob for newsgroup " +
						newsgroupName + " that isn't the job we started");
				samplingJobs.put(newsgroupName,  activeJob);
				return;
			}
			
			log.info("Finished sampling " + newsgroupName);
			
			SingleResult<SampledData> singleResult =
					(SingleResult<SampledData>) overviewSampleJob.getResults().getResultForField(
						ResultField.NEWSGROUP_SAMPLING);
			
			SampledData sampledData = (SampledData) singleResult.getValue();
			
			// The data is stored before listeners are told, so a later request finds it instead of
			// starting another job.
			dao.merge(sampledData);
			
			raiseEvent(new SampledDataEvent(this, sampledData));
		}
	}
	
	public void registerListener(EventListener listener)
	{
		eventSupport.registerListener(listener, this);
	}
	
	public void unregisterListener(EventListener listener)
	{
		eventSupport.unregisterListener(listener, this);
	}
	
	public void raiseEvent(Event event)
	{
		eventSupport.raiseEvent(event);
	}
	
	public void setDao(SampledDataDAO dao)
	{
		this.dao = dao;
	}
	
	public void setActiveJobService(ActiveJobService activeJobService)
	{
		this.activeJobService = activeJobService;
	}

	public void delete(String newsgroupName)
	{
		dao.delete(newsgroupName);
	}

	public void clear()
	{
		this.dao.clear();
	}
}
