/*
 * A Sprite subtype that declares no fields or methods of its own.
 */
package app.game;

public class GhostVideo extends Sprite {

}
