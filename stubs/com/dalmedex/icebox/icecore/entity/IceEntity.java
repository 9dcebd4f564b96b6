// Stands in for the CAD application's entity interface, the type that its 2D contributors are handed.
package com.dalmedex.icebox.icecore.entity;

public interface IceEntity {
}
