/*
 * MIDlet entry point. Each start picks a platform code, builds and initialises the one GameCanvas
 * only on the first start, then resumes it. Pause and destroy are passed to that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftICEA extends MIDlet {
	
	public static GloftICEA instance;
	
	public static GameCanvas game;
	public static String platform;
	// frame rate, lower on the Nokia 6280
	public static int platformCode;

	public GloftICEA() {
		GloftICEA.init();
		instance = this;
	}
	
	private static void init(){
	}
	
	public void startApp(){
		platform = System.getProperty("microedition.platform");
		// Gives 12 when the platform string contains Nokia6280, and 13 otherwise or when the
		// property is absent.
		if(platform != null && platform.indexOf("Nokia6280") != -1)platformCode = 12;else platformCode = 13;
			
		if(game == null){
			game = new GameCanvas(this, Display.getDisplay(this));
			game.initialize();
		}
		game.resume();
	}
	
	public void pauseApp() {
		game.pause();
	}

	public void destroyApp(boolean unconditional) {
		if(game != null)
			game.gameState = -1;
	}

}
