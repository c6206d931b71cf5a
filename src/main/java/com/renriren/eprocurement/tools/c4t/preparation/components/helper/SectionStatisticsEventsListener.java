/*
 * Callback for section statistics events; listeners added to the producer receive each fired event
 * and read its code type.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.helper;

import java.util.EventListener;

/**
 * Listener for SectionStatisticsEvent notifications.
 */
public interface SectionStatisticsEventsListener extends EventListener {

    public void sectionStatisticsEventsOccurred(SectionStatisticsEvent event);
}
