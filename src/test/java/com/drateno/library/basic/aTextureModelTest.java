/*
 * Robolectric tests of aTexture, aModel and aModelAnimation, with a recording GL installed in
 * setUp so that the name of every GL call lands in calls. Textures load from drawables, from
 * downloaded files, from a pack built with aPackFileTest.pack, and through the older downloader's
 * resource manager, each with its cut rectangles. model() pairs test.mamodel with one texture.
 * setAction then poses each part for a frame, and draw turns the parts into GL calls whose vertex
 * and texture buffers the last test reads back.
 */
package com.drateno.library.basic;

import static org.junit.Assert.*;

import com.drateno.battlecats.App;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class aTextureModelTest {

	/**
	 * Holds the names of GL calls in the order they were made; the draw test clears it before
	 * drawing.
	 */
	List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		App.start();
		aGlobal.getInstance().setGL(App.gl(calls));
	}

	@Test
	public void texturesLoadFromDrawablesAndDownloadsWithTheirCuts() throws Exception {
		aTexture drawable = new aTexture();
		assertTrue(drawable.load("cancel.png", "tex.imgcut"));
		assertEquals(96, drawable.getWidth());
		assertEquals(48, drawable.getHeight());
		// The GL texture is padded to powers of two, so 96 rounds up to 128 and 48 to 64.
		assertEquals(128, drawable._width2);
		assertEquals(64, drawable._height2);
		assertEquals(2, drawable.getRectCount());
		assertEquals(48, drawable.getRect(1).x);
		assertTrue(aTextureList.getInstance().getList().contains(drawable));
		assertTrue(drawable.isCreated());

		File dir = aGlobal.getInstance().getContext().getExternalFilesDir(null);
		InputStream png = aGlobal.getInstance().getContext().getResources().openRawResource(com.drateno.battlecats.zhangyouwang_01.R.drawable.button_iphone4);
		Files.write(new File(dir, "dl.png").toPath(), png.readAllBytes());
		// The rectangle 0,0,120,56 on the last line gives cut 0 its width of 120.
		Files.write(new File(dir, "dl.imgcut").toPath(), "[imgcut]\n0\ndl.png\n1\n0,0,120,56\n".getBytes());
		aTexture downloaded = new aTexture();
		assertTrue(downloaded.load("dl.png", "dl.imgcut"));
		assertEquals(120, downloaded.getRect(0).width);

		// a downloaded pack holding both files
		byte[] image = Files.readAllBytes(new File(dir, "dl.png").toPath());
		// The pack is the PNG's bytes followed by the cut text, and the list gives each name with
		// its offset and length, so pk.imgcut starts at image.length. cut.length() works as a byte
		// count only because the text is ASCII.
		String cut = "[imgcut]\n0\npk.png\n1\n0,0,60,28\n";
		byte[] packed = java.util.Arrays.copyOf(image, image.length + cut.length());
		System.arraycopy(cut.getBytes(), 0, packed, image.length, cut.length());
		com.drateno.library.basic.io.aPackFileTest.pack("tex.list", "tex.jpg",
				"2\npk.png,0," + image.length + "\npk.imgcut," + image.length + "," + cut.length() + "\n", packed);
		com.drateno.library.basic.io.aPackFile.getInstance().addFile("tex.list", "tex.pack");
		aTexture fromPack = new aTexture();
		assertTrue(fromPack.load("pk.png", "pk.imgcut"));
		assertEquals(downloaded.getWidth(), fromPack.getWidth());
		assertEquals(60, fromPack.getRect(0).width);

		// An image that is found nowhere makes load return false.
		assertFalse(new aTexture().load("missing.png"));

		// the older downloader's data, through the resource manager's load
		Files.copy(new File(dir, "dl.png").toPath(), new File(dir, "old.png").toPath());
		aSoundTest.loadFromDownloads();
		// With the second downloader off and the first one on, load reaches the resource manager
		// installed just above.
		aSettings.getInstance().DOWNLOADER2_ENABLE = false;
		aSettings.getInstance().DOWNLOADER_ENABLE = true;
		aTexture old = new aTexture();
		assertTrue(old.load("old.png"));
		assertEquals(downloaded.getWidth(), old.getWidth());

		aTexture text = new aTexture();
		text.setText("Cats", 20);
		// A text texture's width is a power of two, so exactly one of its bits is set.
		assertTrue(text.getWidth() > 0 && Integer.bitCount(text.getWidth()) == 1);
		assertTrue(text.getHeight() > 0);
	}

	static aModel model() {
		aTexture texture = new aTexture();
		texture.load("cancel.png", "tex.imgcut");
		aModel model = new aModel();
		assertTrue(model.load("test.mamodel"));
		model.setTextureArray(new aTexture[]{texture});
		return model;
	}

	@Test
	public void setActionAnimatesEachKindOfKey() {
		aModel model = model();
		aModelAnimation anim = new aModelAnimation();
		assertTrue(anim.load("test.maanim"));
		assertEquals(6, model.getDataCount());
		assertEquals(8, model.getCollision(0, 0).getRadius());
		assertNull(model.getCollision(0, 1));

		model.setAction(anim, 5);
		assertEquals(50, model._model[0]._x2);  // linear
		assertEquals(0, model._model[1]._x2);   // fixed
		assertEquals(13, model._model[2]._x2);  // eased, level 2
		// The Lagrange curve through those points is y = 100 − (x − 10)², so frame 5 gives 100 −
		// 25 = 75.
		assertEquals(75, model._model[3]._x2);  // Lagrange through (0,0) (10,100) (20,0)

		model.setAction(anim, 15);
		// Frame 15 is past the linear part's last key, so the part keeps its final 100.
		assertEquals(100, model._model[0]._x2); // held at the end
		assertEquals(50, model._model[4]._x2);  // loops forever
		// The test expects getLength to give -1 for this animation, which has a part that loops
		// without end.
		assertEquals(-1, anim.getLength());
	}

	@Test
	public void aFailedLoadLeavesTheModelAndAnimationEmpty() {
		aModel model = model();
		aModelAnimation anim = new aModelAnimation();
		assertTrue(anim.load("test.maanim"));
		// Both loads fail after earlier ones succeeded, and the asserts below show that the
		// failures empty what was loaded before.
		assertFalse(model.load("missing.mamodel"));
		assertFalse(anim.load("missing.maanim"));
		assertEquals(0, model.getDataCount());
		assertEquals(0, model.getCollisionCount());
		// Posing and drawing an empty model still has to run without throwing.
		model.setAction(anim, 5);
		model.draw(aGraphics.getInstance(), 0, 0);
		assertEquals(0, anim.getLength());
		assertEquals(0, anim.getInterval());
	}

	@Test
	public void drawRendersEachPartThroughGraphics() {
		aModel model = model();
		aModelAnimation anim = new aModelAnimation();
		anim.load("test.maanim");
		model.setAction(anim, 5);
		calls.clear();
		model.draw(aGraphics.getInstance(), 100, 0);

		int draws = 0, blends = 0;
		for (String call : calls) {
			if (call.equals("glDrawArrays")) draws++;
			if (call.equals("glBlendFunc")) blends++;
		}
		// Each of the 6 parts costs one glBlendFunc and one glDrawArrays.
		assertEquals(6, draws);
		assertEquals(6, blends);
		// the last part drawn: a child at (10,20) of part 0 (x 50), anchor (24,24), twice as wide
		float[] v = new float[8];
		// get moves the buffer's position, so the position is reset to 0 for the next drawing.
		aGraphics.getInstance()._vertex.get(v);
		aGraphics.getInstance()._vertex.position(0);
		// For x, 100 + 50 + 10 − 2 × 24 = 112, and the right edge is 112 + 2 × 48 = 208. For y, 20
		// − 24 = −4, and the bottom is −4 + 48 = 44.
		assertArrayEquals(new float[]{112, -4, 112, 44, 208, 44, 208, -4}, v, 0);
		float[] uv = new float[8];
		aGraphics.getInstance()._texcoord.get(uv);
		aGraphics.getInstance()._texcoord.position(0);
		// The UVs divide the 48-pixel cut by the padded 128 × 64 texture: 48/128 = 0.375 and 48/64
		// = 0.75.
		assertArrayEquals(new float[]{0, 0, 0, 0.75f, 0.375f, 0.75f, 0.375f, 0}, uv, 0);
	}
}
