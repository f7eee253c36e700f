package it.ixdevex.metrics_library;

import java.util.UUID;

/**
 * A message queued to the collector: a Trap or a ReportSession.
 */
public interface IPacket {

    String toXml();

    UUID getId();
}
