/*
 * Keeps one shared producer that sends section-statistics change events to every registered
 * listener. Listeners are stored in a Swing EventListenerList, and each fire call builds one
 * event, either DEFAULT or of the given type, and hands it to the listeners synchronously on the
 * caller's thread. Listeners are called in the order they were added, while the producer's lock is
 * held.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import javax.swing.event.EventListenerList;

/**
 * The Class SectionStatisticsEventsProducer.
 */
public class SectionStatisticsEventsProducer {

	/**
	 * The Enum EventType.
	 */
	public static enum EventType {

		/** The cftchange. */
		CFTCHANGE,

		/** The cftsaved. */
		CFTSAVED,

		/** The default. */
		DEFAULT,

		/** The fotable. */
		FOTABLE,

		/** The finvalue. */
		FINVALUE,

		/** The finsave. */
		FINSAVE,
	};

	private static SectionStatisticsEventsProducer instance = null;

	private SectionStatisticsEventsProducer() {
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static SectionStatisticsEventsProducer getInstance() {
		if (instance == null) {
			instance = new SectionStatisticsEventsProducer();
		}

		return instance;
	}

	/**
	 * Holds flat pairs of listener class and listener, which is why the fire loops step by two.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	public void addSectionStatisticsEventListener(
			SectionStatisticsEventsListener listener) {
		listenerList.add(SectionStatisticsEventsListener.class, listener);
	}

	public void removeSectionStatisticsEventListener(
			SectionStatisticsEventsListener listener) {
		listenerList.remove(SectionStatisticsEventsListener.class, listener);
	}

	void fireSectionStatisticsEvent() {
		// The single-argument event constructor sets the type to DEFAULT.
		SectionStatisticsEvent evt = new SectionStatisticsEvent(this);
		Object[] listeners = listenerList.getListenerList();
		// Even slots hold the class key and odd slots the listener, so index i+1 is the listener
		// registered under listeners[i].
		for (int i = 0; i < listeners.length; i = i + 2) {
			if (listeners[i] == SectionStatisticsEventsListener.class) {
				((SectionStatisticsEventsListener) listeners[i + 1])
						.sectionStatisticsEventsOccurred(evt);
			}
		}
	}

	void fireSectionStatisticsEvent(EventType type) {
		SectionStatisticsEvent evt = new SectionStatisticsEvent(this, type);
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i = i + 2) {
			if (listeners[i] == SectionStatisticsEventsListener.class) {
				((SectionStatisticsEventsListener) listeners[i + 1])
						.sectionStatisticsEventsOccurred(evt);
			}
		}
	}

	/**
	 * Synchronized on the producer, so events fired from different threads are delivered one whole
	 * pass at a time.
	 */
	public synchronized void fire() {
		fireSectionStatisticsEvent();
	}

	/**
	 * Fire.
	 * 
	 * @param type
	 *            the type
	 */
	public synchronized void fire(EventType type) {
		fireSectionStatisticsEvent(type);
	}
}
