// Stand-in for the player's metadata entry type, which the player is not part of this project.
package meta;

public interface Box {
}
