/*
 * Exercises the GL context's functions by name: building filters and programs from shader sources,
 * feeding textures from bitmaps, setting uniforms, drawing, and reading pixels back. It also runs
 * encoded command sequences both directly and as a numbered asynchronous run. A context is created
 * in each test and both filter and context are destroyed after it. Pixel results are checked
 * against values worked out from the shader arithmetic, exactly where channels map one to one and
 * within one per channel where rounding can differ. sequence turns mixed Java values into the byte
 * stream that executeSequence and asyncExecuteSequence read.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.bytes;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GLTest
{
  private static final int CLEAR = 0x4000;
  /**
   * Passes a_uv through as v_uv and places a_position in clip space with z 0 and w 1.
   */
  private static final String VERTEX = "attribute vec2 a_position;\nattribute vec2 a_uv;\nvarying vec2 v_uv;\n"
      + "void main() { v_uv = a_uv; gl_Position = vec4(a_position, 0.0, 1.0); }";
  /**
   * Subtracts each color channel from alpha, which inverts premultiplied color: 0xff102030 becomes
   * 0xffefdfcf and opaque black becomes 0xffffffff.
   */
  private static final String INVERT = "precision mediump float;\nuniform sampler2D u_texture;\nvarying vec2 v_uv;\n"
      + "void main() { vec4 c = texture2D(u_texture, v_uv); gl_FragColor = vec4(c.a - c.rgb, c.a); }";
  /**
   * Red and green come from u_m times u_color.rg, blue from u_color.b times u_scale, and alpha
   * from u_color.a.
   */
  private static final String UNIFORMS = "precision mediump float;\nuniform vec4 u_color;\nuniform mat2 u_m;\nuniform float u_scale;\n"
      + "void main() { gl_FragColor = vec4(u_m * u_color.rg, u_color.b * u_scale, u_color.a); }";
  private FREContext gl;

  @Before
  public void setUp() throws Exception
  {
    Host.activity();
    gl = Host.context("gl");
  }

  @After
  public void tearDown() throws Exception
  {
    // The filter is destroyed before the context, even in tests that never created a filter.
    call(gl, "destroyFilter");
    call(gl, "destroyContext");
  }

  private static void assertNear(int expected, int actual)
  {
    // Compares the four bytes of the words one at a time, each within 1, and shows the actual word
    // in hex on failure.
    for (int shift = 0; shift < 32; shift += 8)
      assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 1);
  }

  @Test
  public void invertFilterOverABitmap() throws Exception
  {
    // Before createContext, createFilter returns -1004 rather than 0.
    assertEquals(-1004, call(gl, "createFilter", 2, 1, VERTEX, INVERT).getAsInt());
    assertEquals(0, call(gl, "createContext").getAsInt());
    // 0x1F02 yields text starting with OpenGL ES, while the unknown 0x1234 yields null.
    assertTrue(call(gl, "getStringInfo", 0x1F02).getAsString().startsWith("OpenGL ES"));
    assertEquals(null, call(gl, "getStringInfo", 0x1234));
    assertEquals(0, call(gl, "getLastGLErrorCode").getAsInt());
    assertEquals(0, call(gl, "createFilter", 2, 1, VERTEX, INVERT).getAsInt());
    // Texture 0 gets the 2 by 1 bitmap holding 0xff102030 and opaque black.
    assertEquals(0, call(gl, "prepareTextureFromBitmapData", 0, bitmap(2, 1, 0xff102030, 0xff000000), 0, 0).getAsInt());
    assertEquals(0, call(gl, "setParamInt", "u_texture", 0).getAsInt());
    FREBitmapData out = bitmap(2, 1);
    assertEquals(0, call(gl, "applyFilter", out, 8, false).getAsInt());
    assertArrayEquals(new int[] { 0xffefdfcf, 0xffffffff }, pixels(out));

    // An empty texture 1 is made, and only its pixel at point (1, 0) is then filled, from a 1 by 1
    // bitmap.
    assertEquals(0, call(gl, "prepareTextureEmpty", 1, 2, 1, 0, 0).getAsInt());
    assertEquals(0, call(gl, "updateTextureFromBitmapData", 1, bitmap(1, 1, 0xff204060), Host.rect(0, 0, 1, 1), Host.object("flash.geom.Point", "x", 1, "y", 0)).getAsInt());
    assertEquals(0, call(gl, "setParamInt", "u_texture", 1).getAsInt());
    assertEquals(0, call(gl, "applyFilter", out, 8, false).getAsInt());
    // 0xff204060 inverts to 0xffdfbf9f, which is 0xff minus 0x20, 0x40 and 0x60; each channel is
    // checked within 1.
    assertNear(0xffdfbf9f, pixels(out)[1]);
  }

  @Test
  public void attributesTakeTheirDeclaredPlaces() throws Exception
  {
    // The fragment shader copies the texture unchanged, so output must equal input exactly.
    String copy = "precision mediump float;\nuniform sampler2D u_texture;\nvarying vec2 v_uv;\n"
        + "void main() { gl_FragColor = texture2D(u_texture, v_uv); }";
    // Neither shader uses a_position and a_uv: one names its attributes p and t, the other
    // position and texCoord after a leading comment line, and both must still draw the full copy.
    String[] vertices = {
        "attribute vec2 p;\nattribute vec2 t;\nvarying vec2 v_uv;\nvoid main() { v_uv = t; gl_Position = vec4(p, 0.0, 1.0); }",
        "// texCoord follows position\n" + VERTEX.replace("a_position", "position").replace("a_uv", "texCoord") };
    // Includes the half-transparent premultiplied 0x80402010, so alpha has to survive the copy as
    // well.
    int[] input = { 0xff102030, 0xff80ff00, 0xff0000ff, 0x80402010, 0xff7f7f7f, 0xff00ff00 };
    call(gl, "createContext");
    for (String vertex : vertices)
    {
      assertEquals(0, call(gl, "createFilter", 3, 2, vertex, copy).getAsInt());
      assertEquals(0, call(gl, "prepareTextureFromBitmapData", 0, bitmap(3, 2, input), 0, 0).getAsInt());
      FREBitmapData out = bitmap(3, 2);
      assertEquals(0, call(gl, "applyFilter", out, 12, false).getAsInt());
      assertArrayEquals(input, pixels(out));
      // Each pass destroys its filter so the next createFilter starts over on the same context.
      assertEquals(0, call(gl, "destroyFilter").getAsInt());
    }
  }

  @Test
  public void aFailedFilterKeepsItsLog() throws Exception
  {
    call(gl, "createContext");
    String bad = "precision mediump float;\nvoid main() { gl_FragColor = vec4(missingValue); }";
    // A fragment shader that fails to compile gives -1103, and the log still names the undeclared
    // missingValue.
    assertEquals(-1103, call(gl, "createFilter", 2, 1, VERTEX, bad).getAsInt());
    assertTrue(call(gl, "getShaderInfoLog").getAsString().contains("missingValue"));
  }

  @Test
  public void programsUniformsAndVertices() throws Exception
  {
    call(gl, "createContext");
    // createFilter accepts null sources and returns 0.
    assertEquals(0, call(gl, "createFilter", 2, 1, null, null).getAsInt());
    // Type 1 goes with fragment sources and 0 with vertex ones; a source that fails to compile
    // returns -1103 and leaves a non-empty log.
    assertEquals(-1103, call(gl, "shaderCreate", 1, 0, "void main() { nonsense }").getAsInt());
    assertTrue(call(gl, "getShaderInfoLog").getAsString().length() > 0);
    int vertex = call(gl, "shaderCreate", 0, 0, VERTEX).getAsInt();
    int fragment = call(gl, "shaderCreate", 1, 0, UNIFORMS).getAsInt();
    // Positive ids mean both shaders compiled and linked; disposing the vertex shader right after
    // still lets the program go into use.
    int program = call(gl, "programCreate", vertex, fragment, 3).getAsInt();
    assertTrue(vertex > 0 && fragment > 0 && program > 0);
    assertEquals(0, call(gl, "shaderDispose", vertex).getAsInt());
    assertEquals(0, call(gl, "programUse", program).getAsInt());
    assertEquals(0, call(gl, "setParamFloatMulti", "u_color", new Object[] { 0.2, 0.4, 1.0, 1.0 }, 4).getAsInt());
    assertEquals(0, call(gl, "setParamFloatMatrix", "u_m", new Object[] { 0.0, 1.0, 1.0, 0.0 }, 2, 2).getAsInt());
    assertEquals(0, call(gl, "setParamFloat", "u_scale", 0.5).getAsInt());
    // A uniform the program lacks returns -1105.
    assertEquals(-1105, call(gl, "setParamInt", "u_missing", 1).getAsInt());
    // Three values passed with a count of 2 return -1005.
    assertEquals(-1005, call(gl, "setParamFloatMulti", "u_color", new Object[] { 0.2, 0.4, 1.0 }, 2).getAsInt());
    assertEquals(0, call(gl, "drawArrays", CLEAR, false).getAsInt());
    FREBitmapData out = bitmap(2, 1);
    assertEquals(0, call(gl, "readPixels", out, null).getAsInt());
    // Taken column by column the matrix is (0, 1), (1, 0), so u_m times (0.2, 0.4) gives (0.4,
    // 0.2); blue is 1.0 times 0.5. That is 0x66, 0x33 and 0x80, so both pixels read 0xff663380.
    assertNear(0xff663380, pixels(out)[0]);
    assertNear(0xff663380, pixels(out)[1]);

    // The left half only, from vertex data.
    assertEquals(0, call(gl, "setVertexAttribDataFloat", 0, 2, new Object[] { -1.0, -1.0, 0.0, -1.0, -1.0, 1.0, 0.0, 1.0 }).getAsInt());
    assertEquals(0, call(gl, "setNumVertices", 4).getAsInt());
    assertEquals(4, call(gl, "getNumVertices").getAsInt());
    assertEquals(0, call(gl, "setDrawMode", 5).getAsInt());
    assertEquals(0, call(gl, "setVertexAttribDataRange", 4, 0).getAsInt());
    assertEquals(4, call(gl, "getVertexAttribDataRangeCount").getAsInt());
    assertEquals(0, call(gl, "getVertexAttribDataRangeStart").getAsInt());
    assertEquals(0, call(gl, "drawArrays", CLEAR, false).getAsInt());
    FREBitmapData half = bitmap(2, 1);
    assertEquals(0, call(gl, "readPixels", half, Host.rect(1, 0, 1, 1)).getAsInt());
    // The right pixel reads 0 because the vertex data covers only the left half.
    assertEquals(0, pixels(half)[1]);
    // After attribute 0 is disabled the draw covers the right pixel again, so it shows the uniform
    // color.
    assertEquals(0, call(gl, "enableVertexAttrib", 0, false).getAsInt());
    assertEquals(0, call(gl, "drawArrays", CLEAR, false).getAsInt());
    assertEquals(0, call(gl, "readPixels", half, null).getAsInt());
    assertNear(0xff663380, pixels(half)[1]);
    assertEquals(0, call(gl, "clearVertexAttribData", 1).getAsInt());
    assertEquals(0, call(gl, "programDispose", program).getAsInt());
    // A disposed program can no longer be put into use and gives -1005.
    assertEquals(-1005, call(gl, "programUse", program).getAsInt());
  }

  /**
   * Encodes each value as four little-endian bytes: an Integer as an int and a Float as a float. A
   * String becomes its UTF-8 byte length followed by those bytes, so "u_scale" takes 4 + 7 = 11
   * bytes. Any other type fails the Integer cast.
   */
  private static byte[] sequence(Object... commands)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object command : commands)
    {
      // Non-strings get an empty array, so their buffer is exactly four bytes.
      byte[] utf8 = command instanceof String ? ((String) command).getBytes(StandardCharsets.UTF_8) : new byte[0];
      ByteBuffer buffer = ByteBuffer.allocate(4 + utf8.length).order(ByteOrder.LITTLE_ENDIAN);
      if (command instanceof Float)
        buffer.putFloat((Float) command);
      else if (command instanceof String)
        buffer.putInt(utf8.length).put(utf8);
      else
        buffer.putInt((Integer) command);
      out.write(buffer.array(), 0, buffer.capacity());
    }
    return out.toByteArray();
  }

  @Test
  public void sequencesRunAndRunAsync() throws Exception
  {
    call(gl, "createContext");
    call(gl, "createFilter", 2, 1, VERTEX, UNIFORMS);
    call(gl, "setParamFloatMulti", "u_color", new Object[] { 0.2, 0.4, 1.0, 1.0 }, 4);
    call(gl, "setParamFloatMatrix", "u_m", new Object[] { 1.0, 0.0, 0.0, 1.0 }, 2, 2);
    byte[] draw = sequence(1, CLEAR, 2, 5, 3, 4, 6, "u_scale", 0.25f, 7, 0, 1);
    assertEquals(0, call(gl, "executeSequence", bytes(draw)).getAsInt());
    FREBitmapData out = bitmap(2, 1);
    call(gl, "readPixels", out, null);
    // With the identity matrix and u_scale 0.25 the color is (0.2, 0.4, 0.25, 1), that is 0x33,
    // 0x66 and 0x40, hence 0xff336640.
    assertNear(0xff336640, pixels(out)[0]);
    // An unknown command value, 99, ends the sequence with -1005; a missing uniform inside a
    // sequence gives -1105, just as setParamInt does.
    assertEquals(-1005, call(gl, "executeSequence", bytes(sequence(1, CLEAR, 99))).getAsInt());
    assertEquals(-1105, call(gl, "executeSequence", bytes(sequence(5, "u_nothing", 1))).getAsInt());

    // The async run returns a positive id at once, and its finished event carries that id as its
    // first field.
    int id = call(gl, "asyncExecuteSequence", bytes(sequence(6, "u_scale", 1.0f, 7, CLEAR, 1))).getAsInt();
    assertTrue(id > 0);
    String[] finished = Host.event(gl, "finished", 10000);
    assertNotNull(finished);
    assertEquals(Integer.toString(id), finished[0]);
    // asyncJoin returns 0 for a run that completed. asyncReadPixels then shows its draw, where
    // blue is 1.0 times 1.0, giving 0xff3366ff.
    assertEquals(0, call(gl, "asyncJoin").getAsInt());
    FREBitmapData async = bitmap(2, 1);
    assertEquals(0, call(gl, "asyncReadPixels", async).getAsInt());
    assertNear(0xff3366ff, pixels(async)[1]);

    // 200000 copies of the same command pair make a run long enough to interrupt; run ids go up by
    // one per run.
    Object[] many = new Object[400000];
    for (int i = 0; i < many.length; i += 2)
    {
      many[i] = 1;
      many[i + 1] = CLEAR;
    }
    int second = call(gl, "asyncExecuteSequence", bytes(sequence(many))).getAsInt();
    assertEquals(id + 1, second);
    assertEquals(0, call(gl, "asyncInterrupt").getAsInt());
    // Joining an interrupted run returns -5001.
    assertEquals(-5001, call(gl, "asyncJoin").getAsInt());
  }
}
