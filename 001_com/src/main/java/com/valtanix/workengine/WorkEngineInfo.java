package com.valtanix.workengine;

import com.valtanix.workengine.event.events.NntpConnectionStartedEvent;
import com.valtanix.workengine.event.events.nntp.NntpConnectionDeathEvent;
import com.valtanix.workengine.worker.nntp.NntpConnection;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class WorkEngineInfo {
  
  /**
   * Created eagerly when the class loads, so calling getInstance() is enough to start tracking
   * connection events.
   */
  private static WorkEngineInfo instance = new WorkEngineInfo();
  
  //caution: it is important to make sure it is actually a set implementation
  private final Set<NntpConnection> nntpConnections = Collections.newSetFromMap(new ConcurrentHashMap<NntpConnection, Boolean>());
  
  private WorkEngineInfo() {
    AnnotationProcessor.process(this);
  }
  
  public static WorkEngineInfo getInstance() {
    return instance;
  }
  
  @EventSubscriber(eventClass=NntpConnectionStartedEvent.class)
  public void onNntpConnectionStartedEvent(NntpConnectionStartedEvent event) {
    // The set is backed by a ConcurrentHashMap, so events may arrive on any thread. Re-adding a
    // connection is a no-op, and removing an unknown connection is ignored.
    nntpConnections.add(event.getNntpConnection());
  }
  
  
  @EventSubscriber(eventClass=NntpConnectionDeathEvent.class)
  public void onNntpConnectionDeathEvent(NntpConnectionDeathEvent event) {
    nntpConnections.remove(event.getNntpConnection());
  }
  
  //danger: this is an immutableset view of a mutable set, so if the other set was changes, this set will change too 
  public Set<NntpConnection> getNntpConnections() {
    return Collections.unmodifiableSet(nntpConnections);
  }
}
