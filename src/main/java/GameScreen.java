/**
 * Declares no members of its own beyond those of BaseCanvas.
 */
abstract class GameScreen extends BaseCanvas {
}
