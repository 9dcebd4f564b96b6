// Stands in for the CAD application's polyline aspect interface, the key under which an entity keeps its polyline.
package com.dalmedex.icebox.icecore.aspects;

public interface IcePolylineAspect {
}
