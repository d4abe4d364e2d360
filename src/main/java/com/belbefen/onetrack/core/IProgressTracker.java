/*
 * Callback contract for text progress updates followed by a completion signal.
 */
package com.belbefen.onetrack.core;

public interface IProgressTracker
{
    public void onProgress(String text);
    public void onComplete();
}
