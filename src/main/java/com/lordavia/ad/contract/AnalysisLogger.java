package com.lordavia.ad.contract;

/**
 * Marker interface with no members; implementing it adds no obligations.
 */
public interface AnalysisLogger {
}
