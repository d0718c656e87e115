import javax.microedition.lcdui.Image;
class HelpScreen extends CommandHandler { HelpScreen(GameScreen2 g){super(g);} String[][] lines, credits; Actor2 hero, enemy; Image iconImage, selectImage; int playerId; static void copyLines(String[][] a, String[][] b){} void scrollTo(int i){} }
