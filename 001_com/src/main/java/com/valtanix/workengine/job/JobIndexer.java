package com.valtanix.workengine.job;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Keeps track of jobs indexes. That is, the jobs particular placement in a
 * priority queue. It maintains them in a Queue and recalculates indexes when
 * the order of the jobs changes. An IndexedJob has a <code>setIndex()</code>
 * method which this uses to directly update jobs when necessary to avoid
 * duplicate bookkeeping
 */

public class JobIndexer {

    private LinkedList<IndexedJob> jobList = new LinkedList<IndexedJob>();
    private int removeOffset = 0;
    
    public static enum Position {
        HEAD,
        TAIL
    }

    /**
     * Tail is the default, so the job is appended without renumbering the others.
     */
    public void addJob(IndexedJob job) {
        addJob(job, Position.TAIL);
    }
    
    /*
     * Add the job to the head of the list and recalculate all indexes, or set
     * the index on the job and add it to the end of the list
     */
    public synchronized void addJob(IndexedJob job, Position pos) {
        if (pos == Position.HEAD) {
            jobList.addFirst(job);
            updateIndexes();
        } else {
            job.setIndex(jobList.size() + removeOffset);
            jobList.addLast(job);
        }        
        EventMaster.get().publish(EventFactory
            .buildActiveJobServiceJobIndexerUpdatedEvent((ActiveJob) job,
                ActiveJobServiceJobIndexerUpdatedEvent.Action.ADDED));        
    }

    /**
     * Renumbers from 0 in list order and sends INDEX_UPDATED only for jobs whose index changed.
     * The single priority-changed event at the end is always sent; JobQueue uses it to re-sort.
     */
    private synchronized void updateIndexes() {
        int next = 0;
        for (IndexedJob job : jobList) {
            if (job.getIndex() != next) {
                job.setIndex(next);
                EventMaster.get().publish(EventFactory
                    .buildActiveJobServiceJobIndexerUpdatedEvent((ActiveJob) job,
                        ActiveJobServiceJobIndexerUpdatedEvent.Action.INDEX_UPDATED));
            }
            next++;
        }
        EventMaster.get().publish(EventFactory.buildJobPriorityChangedEvent());
    }

    /**
     * Other jobs keep their indexes; the offset makes later tail adds count the removed slot.
     */
    public synchronized void removeJob(IndexedJob job) {
        jobList.remove(job);
        removeOffset++;
        EventMaster.get().publish(EventFactory
            .buildActiveJobServiceJobIndexerUpdatedEvent((ActiveJob) job,
                ActiveJobServiceJobIndexerUpdatedEvent.Action.REMOVED));
    }

    /**
     * Consumes the jobs argument, since selected entries are removed from it as they are found.
     * Each run of selected jobs moves down one place: the unselected job just after the run is
     * moved to the run's start. For example, [A,B,C,D] demoting {B} becomes [A,C,B,D]. A run at
     * the tail has no follower and stays where it is. The scan stops once every selected job is
     * found and no run is open.
     */
    public synchronized void demoteJobs(Collection<IndexedJob> jobs) {
        ListIterator<IndexedJob> iter = jobList.listIterator();
        Map<IndexedJob, Integer> modifiedIndexes = new HashMap<IndexedJob, Integer>();
        int firstSelectedIdx = -1;
        while (iter.hasNext() && (jobs.size() > 0 || firstSelectedIdx != -1)) {
            IndexedJob job = iter.next();
            boolean selected = jobs.remove(job);
            // if this is the first selected job
            if (firstSelectedIdx == -1 && selected) {
                firstSelectedIdx = iter.previousIndex();
            }
            // if this job is NOT selected, but the previous job was
            else if (firstSelectedIdx != -1 && !selected) {
                /*
                 * This will reduce the count of modifyList operations by
                 * keeping track of the original index from where to start
                 * moving each job. This is especially true when the selected
                 * jobs are at the head of the list.
                 */
                modifiedIndexes.put(job, Integer.valueOf(firstSelectedIdx));
                firstSelectedIdx = -1;
            }
        }
        // HashMap order is harmless here: each move only reshuffles slots inside its own run, so
        // the stored start indexes of other runs still hold.
        for (Map.Entry<IndexedJob, Integer> entry : modifiedIndexes.entrySet()) {
            IndexedJob jobToMove = entry.getKey();
            int newIdx = entry.getValue();
            jobList.remove(jobToMove);
            jobList.add(newIdx, jobToMove);
        }
        if (modifiedIndexes.size() > 0) {
            updateIndexes();
        }
    }

    /**
     * Mirror of demoteJobs, scanning from the tail and also consuming the argument. The unselected
     * job just before a run is moved to just after it. For example, [A,B,C,D] promoting {C}
     * becomes [A,C,B,D]. A run at the head stays.
     */
    public synchronized void promoteJobs(Collection<IndexedJob> jobs) {
        ListIterator<IndexedJob> iter = jobList.listIterator(jobList.size());
        Map<IndexedJob, Integer> modifiedIndexes = new HashMap<IndexedJob, Integer>();
        int firstSelectedIdx = -1;
        while (iter.hasPrevious() && (jobs.size() > 0 || firstSelectedIdx != -1)) {
            IndexedJob job = iter.previous();
            boolean selected = jobs.remove(job);
            // if this is the first selected job
            if (firstSelectedIdx == -1 && selected) {
                // Index of the run's last element. Once the job before the run is removed, this
                // same index is the slot right after the run.
                firstSelectedIdx = iter.nextIndex();
            }
            // if this job is NOT selected, but the previous job was
            else if (firstSelectedIdx != -1 && !selected) {
                modifiedIndexes.put(job, Integer.valueOf(firstSelectedIdx));
                firstSelectedIdx = -1;
            }
        }
        for (Map.Entry<IndexedJob, Integer> entry : modifiedIndexes.entrySet()) {
            IndexedJob jobToMove = entry.getKey();
            int newIdx = entry.getValue();
            jobList.remove(jobToMove);
            jobList.add(newIdx, jobToMove);
        }
        if (modifiedIndexes.size() > 0) {
            updateIndexes();
        }
    }

    /**
     * Selected jobs go first in their current relative order, the rest after. Every element of
     * jobs must be in the list exactly once. Otherwise the array keeps null slots, or endPosition
     * runs past its end.
     */
    public synchronized void moveToTop(Collection<IndexedJob> jobs) {
        IndexedJob[] tempQueueIndex = new IndexedJob[jobList.size()];
        int startPosition = 0;
        int endPosition = jobs.size();
        for (IndexedJob job : jobList) {
            if (jobs.contains(job)) {
                tempQueueIndex[startPosition++] = job;
            } else {
                tempQueueIndex[endPosition++] = job;
            }
        }
        // The list object is replaced, so views taken earlier from getList() keep showing the old
        // order.
        jobList = new LinkedList<IndexedJob>(Arrays.asList(tempQueueIndex));
        updateIndexes();
    }

    public List<IndexedJob> getList() {
        return Collections.unmodifiableList(jobList);
    }

}
