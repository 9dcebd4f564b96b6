// Stands in for the CAD application's hook by which a grip's owner adds snapping rules during a drag.
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import javax.vecmath.Point3f;

import net.dirtt.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;

public interface SnapperCommunicator {

	void addSnapperRules( NonEntityPoint3fSnapper snapper, Point3f pointToSnapWith );
}
