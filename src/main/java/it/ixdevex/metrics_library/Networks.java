/*
 * Keeps NetEvent objects in insertion order, skipping null, and returns the list itself rather
 * than a copy.
 */
package it.ixdevex.metrics_library;

import java.util.ArrayList;

public class Networks {
	
	private ArrayList<NetEvent> events = new ArrayList<>();
	
	public void addEvent(NetEvent event) {
		
		if(event!=null)
			events.add(event);
	}
	
	public ArrayList<NetEvent> getNetworkEvents(){
		
		return this.events;
	}
}
