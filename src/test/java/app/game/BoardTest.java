/*
 * Checks that Board.setScore fills its four-slot digits array with Assets digit images. Short
 * scores are padded with zeros on the left, and only the first four characters of longer ones are
 * kept. The Board runs on a reflective Engine proxy, with its abstract methods stubbed out, after
 * the Assets image fields are filled.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import app.billing.FileController;
import app.billing.TestActivity;
import app.core.BitmapImage;
import app.core.CanvasRenderer;
import app.render.Engine;
import app.render.Image;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Maps digit values to the images Assets hands out for them, for comparison with board.digits.
     */
    private static Image[] digits(int... values) {
        Image[] images = new Image[values.length];
        for (int i = 0; i < values.length; i++) images[i] = Assets.getDigitImage(values[i]);
        return images;
    }

    @Test
    public void setScoreLeftPadsToFourDigits() throws Exception {
        // getFields returns only public fields, so each public static Image field of Assets gets
        // its own empty BitmapImage before the Board is built.
        for (Field f : Assets.class.getFields())
            if (f.getType() == Image.class && Modifier.isStatic(f.getModifiers())) f.set(null, new BitmapImage(null, null));
        FileController settings = new FileController(Robolectric.buildActivity(TestActivity.class).get());
        CanvasRenderer graphics = new CanvasRenderer(null, Bitmap.createBitmap(9, 16, Bitmap.Config.RGB_565));
        // The proxy answers getSettings with the FileController and every other Engine method with
        // the CanvasRenderer, whatever that method returns.
        Engine engine = (Engine) Proxy.newProxyInstance(Engine.class.getClassLoader(), new Class<?>[]{Engine.class},
                (proxy, method, args) -> method.getName().equals("getSettings") ? settings : graphics);
        Board board = new Board(engine) {
            public void backButton() {}
            public void dispose() {}
            public void resume() {}
            public void refresh() {}
            public void pause() {}
            public void paint(float x) {}
            public void update(float distance) {}
        };
        // The digit images must differ, or the array comparisons below could not tell digits
        // apart.
        assertNotSame(Assets.getDigitImage(0), Assets.getDigitImage(7));

        board.setScore("7");
        assertArrayEquals(digits(0, 0, 0, 7), board.digits);
        board.setScore("42");
        assertArrayEquals(digits(0, 0, 4, 2), board.digits);
        // An empty score gives four zeros.
        board.setScore("");
        assertArrayEquals(digits(0, 0, 0, 0), board.digits);
        // Five digits keep the leading four and drop the 5.
        board.setScore("12345");
        assertArrayEquals(digits(1, 2, 3, 4), board.digits);
    }
}
