// Stands in for the scene-graph library's plain group.
package org.xith3d.scenegraph;

public class Group extends GroupNode {
}
