/*
 * Callback that receives the XMLStringTask once that task completes.
 */
package com.belbefen.onetrack.core.listeners;

import com.belbefen.onetrack.core.tasks.XMLStringTask;

public interface OnXMLStringTaskCompleteListener
{
    public void onXMLStringTaskComplete(XMLStringTask task);
}
