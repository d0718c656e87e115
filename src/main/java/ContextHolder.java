final class ContextHolder {
	ContextHolder(GameScreen2 game) {
	}

}
