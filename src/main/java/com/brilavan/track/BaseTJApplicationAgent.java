/*
 * An agent initialised once with the Application; TrackManager keeps no reference to it.
 */
package com.brilavan.track;

import android.app.Application;

public abstract class BaseTJApplicationAgent {
	public abstract boolean init(Application app);
}
