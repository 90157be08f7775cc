import javax.microedition.lcdui.Graphics;

/**
 * A sprite whose art is missing: every frame is a blank placeholder of one fixed size, drawn as an
 * outlined box with its frame number. Its animations are runs of two frames, at rest and pressed.
 */
class GameSprite {
	/**
	 * Every frame has the same size, so the frame argument of the size getters is ignored.
	 */
	private final int frames;
	private final int width;
	private final int height;
	private int frame;

	GameSprite(int frames, int width, int height) {
		this.frames = frames;
		this.width = width;
		this.height = height;
	}

	int getFrameWidth(int frame) {
		return width;
	}

	int getFrameHeight(int frame) {
		return height;
	}

	int getFrameIndex(int animation, int animationFrame) {
		// Animation a owns frames 2a (at rest) and 2a + 1 (pressed), wrapped by the frame count.
		// With 4 frames, animation 3 frame 1 gives 7 % 4 = 3. Zero frames throws
		// ArithmeticException.
		return (animation * 2 + animationFrame) % frames;
	}

	int getFrame() {
		return frame;
	}

	void setFrame(int frame) {
		this.frame = frame;
	}

	void paint(Graphics g, int frame, int x, int y) {
		// drawRect covers width + 1 by height + 1 pixels, so the minus one keeps the box at the
		// frame's size.
		g.drawRect(x, y, width - 1, height - 1);
		g.drawString(String.valueOf(frame), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
