/**
 * Tell a friend: Options item s142, offered only when the JAD sets ENABLE_TAF=true and the
 * language is English. The menu makes one and drops it, so it does all its work when made.
 * <p>
 * A plain stand-in: telling a friend means sending an invitation to a friend's phone through a
 * messaging service, and none can be had here (the phone offers no messaging API). It only says
 * so, on a text screen whose Back returns to the Options.
 */
final class ContextHolder {
	ContextHolder(GameScreen2 game) {
		// Passing false pushes this screen onto the history, so goBack can pop it and show the
		// screen below.
		game.gameState.showScreen(new MenuScreen(game, (short) 142, (short) 89, (short) 6, (short) 4, 2), false);
	}

}
