// Stands in for the CAD application's solution settings, handed through to the 2D drawing; nothing here reads them.
package net.dirtt.icelib.main;

public class SolutionSetting {
}
