/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.lordavia.ad.analysis;

public interface AnalysisLogger {
}
