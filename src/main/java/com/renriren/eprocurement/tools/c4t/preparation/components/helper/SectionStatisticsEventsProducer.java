package com.renriren.eprocurement.tools.c4t.preparation.components.helper;

import javax.swing.event.EventListenerList;

/**
 * Singleton that dispatches SectionStatisticsEvent to registered listeners.
 */
public class SectionStatisticsEventsProducer {

    /**
     * Kinds of change sent to listeners. DEFAULT is used when fire() gets no type.
     */
    public static enum EventType {

        CFTCHANGE,
        CFTSAVED,
        DEFAULT,
        FOTABLE,
        FINVALUE
    }
    private static SectionStatisticsEventsProducer instance = null;

    private SectionStatisticsEventsProducer() {
    }

    /**
     * The single producer is created on the first call and shared by all callers afterwards.
     */
    public static SectionStatisticsEventsProducer getInstance() {
        if (instance == null) {
            instance = new SectionStatisticsEventsProducer();
        }
        return instance;
    }
    /**
     * List of registered SectionStatisticsEventsListener
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Adds an SectionStatisticsEventsListener to the event producer for receiving
     * SectionStatisticsEvent.
     *
     * @param listener the listener that listens to evnets.
     */
    public void addSectionStatisticsEventListener(SectionStatisticsEventsListener listener) {
        // EventListenerList does not reject duplicates, so a listener added twice is notified
        // twice per event.
        listenerList.add(SectionStatisticsEventsListener.class, listener);
    }

    /**
     * Removes an SectionStatisticsEventsListener from event producer for receiving
     * SectionStatisticsEvent.
     *
     * @param listener the listener that listens to evnets.
     */
    public void removeSectionStatisticsEventListener(SectionStatisticsEventsListener listener) {
        // Removes one registration of the listener. Removing a listener that was never added has
        // no effect.
        listenerList.remove(SectionStatisticsEventsListener.class, listener);
    }

    /**
     * Notifies all interested listeners that an event occured.
     */
    void fireSectionStatisticsEvent() {
        SectionStatisticsEvent evt = new SectionStatisticsEvent(this);
        // The array holds class and listener pairs, hence the step of 2 and the i + 1 lookup. It
        // is a snapshot, so adds or removes made during dispatch take effect only from the next
        // fire.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == SectionStatisticsEventsListener.class) {
                ((SectionStatisticsEventsListener) listeners[i + 1]).sectionStatisticsEventsOccurred(evt);
            }
        }
    }

    void fireSectionStatisticsEvent(EventType type) {
        SectionStatisticsEvent evt = new SectionStatisticsEvent(this, type);
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == SectionStatisticsEventsListener.class) {
                ((SectionStatisticsEventsListener) listeners[i + 1]).sectionStatisticsEventsOccurred(evt);
            }
        }
    }

    /**
     * <code>fire</code> is used to trigger an <code>SectionStatisticsEvent</code>.
     */
    public synchronized void fire() {
        fireSectionStatisticsEvent();
    }

    /**
     * <code>fire</code> is used to trigger an <code>SectionStatisticsEvent</code> with a given EventType.
     */
    public synchronized void fire(EventType type) {
        fireSectionStatisticsEvent(type);
    }
}
