/*
 * Keeps sprite animation data in static parallel arrays filled by load, tracks one playback state
 * per animation index, draws frames onto a Canvas and tests frames for collision. Offset tables
 * such as frameStart, boxStart and spriteTypeOffsets mark ranges, so entry n+1 minus entry n is
 * the size of range n. stepAnimation advances currentFrame and frameTimer, and the draw methods
 * read or overwrite that same shared state. drawParts places each box relative to the animation's
 * origin, mirroring for flip 1 or 2. collidesWith first rejects on whole-frame rectangles, then
 * compares the part rectangles built by getHitBoxes.
 */
import java.io.DataInputStream;

public final class FrameTable {
  /**
   * Sizes for shared image pieces, read last in load and looked up through boxImage by type-0
   * boxes.
   */
  public static final short[] imageWidth = new short[41];
  public static final short[] imageHeight = new short[41];
  /**
   * One record per drawable image region, 184 in all, used by drawImage: image number, transform
   * flags, source corner and region size.
   */
  public static final byte[] imageIndex = new byte[184];
  public static final byte[] drawFlags = new byte[184];
  public static final short[] sourceX = new short[184];
  public static final byte[] sourceY = new byte[184];
  public static final short[] regionWidth = new short[184];
  public static final byte[] regionHeight = new byte[184];
  /**
   * Per-animation header data, indexed by animation 0 to 104; frameWidth and frameHeight bound the
   * whole frame for drawing and collision.
   */
  public static final short[] sheetIndex = new short[105];
  public static final short[] frameWidth = new short[105];
  public static final short[] frameHeight = new short[105];
  /**
   * Animation i owns frame slots frameStart[i] up to frameStart[i+1]-1, and the extra entry closes
   * the last animation; if animation 0 has 3 frames, frameStart[0] is 0 and frameStart[1] is 3.
   */
  public static final short[] frameStart = new short[106];
  /**
   * Indexed by global frame slot, with slot 296 as a closing entry, so the boxes of slot s run
   * from boxStart[s] to boxStart[s+1]-1, and likewise for parts.
   */
  public static final short[] boxStart = new short[297];
  public static final short[] partStart = new short[297];
  /**
   * Ticks each frame slot stays current before stepAnimation moves on.
   */
  public static final byte[] frameLength = new byte[296];
  /**
   * Part rectangles relative to the frame's top-left corner; getHitBoxes turns them into collision
   * boxes.
   */
  public static final byte[] partDx = new byte[377];
  public static final byte[] partDy = new byte[377];
  public static final byte[] partWidth = new byte[377];
  public static final byte[] partHeight = new byte[377];
  /**
   * Anchor point inside the frame: the x and y handed to the draw and collision methods mark where
   * this point lands.
   */
  public static final short[] originX = new short[105];
  public static final short[] originY = new short[105];
  /**
   * Drawable boxes per frame: type, image, source offset, size, position in the frame and
   * transform flags.
   */
  public static final byte[] boxType = new byte[939];
  public static final byte[] boxImage = new byte[939];
  public static final byte[] boxDx = new byte[939];
  public static final byte[] boxDy = new byte[939];
  public static final byte[] boxWidth = new byte[939];
  public static final byte[] boxHeight = new byte[939];
  public static final byte[] boxOffsetX = new byte[939];
  public static final byte[] boxOffsetY = new byte[939];
  public static final byte[] boxFlags = new byte[939];
  /**
   * Bounds checked by isOffView.
   */
  public static int viewWidth = 240;
  public static int viewHeight = 240;
  public static int viewX = 0;
  public static int viewY = 0;
  public static final byte[] walkSteps = {3, 5, 4, 4};
  public static final byte[] runSteps = {4, 0, 4, 2};
  public static final byte[] hopOffsets = {0, 0, 5, 3, -8, -26, -16, -18};
  public static final byte[] hopDeltas = {0, 0, 0, -1, 0, 0, 1, 0};
  /**
   * Playback state is kept per animation index, not per sprite, so every caller drawing or
   * stepping the same index shares and overwrites it.
   */
  public static int[] frameTimer = new int[105];
  public static final int[] currentFrame = new int[105];
  public static final boolean[] finished = new boolean[105];
  /**
   * Whether stepAnimation wraps around; the static initializer sets every entry true and then
   * clears the ones that play once.
   */
  private static final boolean[] looping = new boolean[105];
  /**
   * getHitBoxes strides through spriteTypeMap by the frame count of each animation it names, so
   * each animation's run of entries must be as long as its frame count; spriteTypeOffsets gives
   * where each entry's parts start in the part arrays.
   */
  public static final byte[] spriteTypeMap;
  public static final short[] spriteTypeOffsets;

  static {
    int i;
    // Non-looping animations stop on their last frame and set finished instead of wrapping.
    for (i=0;i<105;i++)
      looping[i] = true;
    looping[31] = false;
    looping[72] = false;
    looping[89] = false;
    looping[83] = false;
    looping[85] = false;
    looping[84] = false;
    looping[98] = false;
    looping[59] = false;
    looping[76] = false;
    looping[34] = false;
    looping[33] = false;
    looping[32] = false;
    looping[70] = false;
    looping[74] = false;
    looping[78] = false;
    looping[99] = false;
    looping[103] = false;
    looping[75] = false;
    looping[39] = false;
    looping[96] = false;
    looping[97] = false;
    looping[51] = false;
    looping[50] = false;
    looping[43] = false;
    looping[46] = false;
    looping[47] = false;
    looping[45] = false;
    looping[53] = false;
    looping[11] = false;
    looping[21] = false;
    looping[20] = false;
    looping[22] = false;
    looping[23] = false;
    looping[24] = false;
    looping[27] = false;
    looping[25] = false;
    looping[104] = false;
    // getHitBoxes reads entry i+frame for frame number frame of the animation first found at entry
    // i.
    spriteTypeMap = new byte[]{
      0, 1, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 
      11, 11, 11, 12, 12, 12, 12, 13, 14, 15, 16, 18, 18, 19, 19, 20, 
      20, 20, 20, 21, 21, 21, 22, 22, 22, 22, 23, 23, 23, 23, 24, 24, 
      24, 24, 24, 24, 25, 25, 25, 25, 25, 25, 25, 25, 25, 28, 30, 30, 
      31, 31, 31, 31, 31, 31, 32, 32, 33, 33, 34, 34, 35, 36, 37, 40, 
      41, 41, 43, 43, 44, 44, 44, 44, 45, 45, 45, 45, 45, 45, 45, 46, 
      46, 46, 47, 47, 47, 47, 47, 47, 47, 48, 49, 50, 51, 52, 54, 55, 
      56, 57, 59, 59, 59, 59, 59, 59, 59, 59, 60, 61, 62, 63, 64, 65, 
      66, 67, 68, 69, 70, 72, 72, 72, 72, 72, 72, 72, 72, 73, 74, 74, 
      74, 74, 74, 74, 76, 76, 76, 76, 76, 76, 77, 77, 78, 78, 78, 78, 
      78, 79, 79, 80, 80, 81, 81, 82, 82, 84, 84, 84, 84, 84, 84, 84, 
      84, 84, 84, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 
      85, 85, 85, 85, 85, 87, 88, 90, 91, 92, 95, 95, 95, 95, 96, 96, 
      96, 96, 96, 96, 96, 96, 96, 96, 97, 97, 97, 97, 97, 97, 97, 97, 
      97, 97, 98, 98, 98, 98
    };
    // Entry k and entry k+1 bound the parts for entry k of spriteTypeMap; equal neighbours such as
    // 108, 108 give an entry with no parts.
    spriteTypeOffsets = new short[]{
      0, 1, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 21, 22, 24, 26, 
      28, 29, 31, 33, 35, 37, 39, 41, 42, 43, 44, 45, 46, 47, 48, 49, 
      50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 
      66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 
      82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 
      98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 108, 108, 108, 109, 110, 
      111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 
      128, 129, 131, 133, 135, 137, 139, 141, 143, 145, 147, 148, 150, 152, 154, 155, 
      156, 158, 160, 161, 162, 164, 166, 168, 170, 172, 174, 176, 178, 180, 181, 182, 
      183, 184, 185, 186, 187, 189, 190, 192, 194, 196, 198, 200, 202, 204, 206, 208, 
      210, 212, 213, 214, 216, 218, 219, 220, 222, 224, 225, 226, 227, 228, 229, 231, 
      233, 235, 237, 239, 241, 243, 245, 247, 249, 251, 253, 255, 257, 259, 261, 263, 
      265, 267, 269, 271, 273, 275, 277, 278, 279, 280, 281, 286, 291, 296, 301, 306, 
      311, 316, 321, 326, 331, 336, 341, 346, 351, 351, 352, 354, 356, 359, 362, 365, 
      368, 370, 371, 374, 376, 377, 377
    };
  }
  
  /**
   * Reads the resource in one pass straight into the tables; any exception is caught and ignored,
   * so a failed read leaves the remaining entries as they were.
   */
  public static final void load() {
    int i;
    // The stream must hold, in order: 184 image records, then 105 animation records with their
    // nested frames, then the 41 imageWidth and 41 imageHeight values. Any change to the field
    // order here must match the data file byte for byte.
    DataInputStream in = Resources.openStream("/x.dat");
    try {
      // Each image record is 8 bytes: byte, byte, short, byte, short, byte.
      for (i=0;i<184;i++) {
      	imageIndex[i] = in.readByte();
        drawFlags[i] = in.readByte();
        sourceX[i] = in.readShort();
        sourceY[i] = in.readByte();
        regionWidth[i] = in.readShort();
        regionHeight[i] = in.readByte();
      }
      // frames, boxes and parts count what is read so far. They become the start offsets stored
      // per frame.
      int frames = 0;
      int boxes = 0;
      int parts = 0;
      // Each animation header is six shorts; the last gives how many frame records follow.
      for (i=0;i<105;i++) {
        sheetIndex[i] = in.readShort();
        frameWidth[i] = in.readShort();
        frameHeight[i] = in.readShort();
        originX[i] = in.readShort();
        originY[i] = in.readShort();
        int numFrames = in.readShort();
        frameStart[i] = (short)frames;
        int f, p;
        int b;
        // Frame records are written at frames+f because frames only advances after the whole
        // animation is read.
        for (f=0; f<numFrames; f++) {
          frameLength[frames + f] = in.readByte();
          // partStart is recorded before the parts are read, so it points at this frame's first
          // part.
          partStart[frames + f] = (short)parts;
          int partCount = in.readShort();
          for (p=0; p<partCount; p++) {
            partDx[parts + p] = in.readByte();
            partDy[parts + p] = in.readByte();
            partWidth[parts + p] = in.readByte();
            partHeight[parts + p] = in.readByte();
          }
          parts += partCount;
          // Box records follow this frame's parts, nine bytes each.
          int boxCount = in.readShort();
          boxStart[frames + f] = (short)boxes;
          for (b=0; b<boxCount; b++) {
            boxType[boxes + b] = in.readByte();
            boxImage[boxes + b] = in.readByte();
            boxDx[boxes + b] = in.readByte();
            boxDy[boxes + b] = in.readByte();
            boxWidth[boxes + b] = in.readByte();
            boxHeight[boxes + b] = in.readByte();
            boxOffsetX[boxes + b] = in.readByte();
            boxOffsetY[boxes + b] = in.readByte();
            boxFlags[boxes + b] = in.readByte();
          }
          boxes = boxes + boxCount;
        }
        frames += numFrames;
      }
      // Closing entries let every range, including the last animation and the last frame slot, be
      // sized as next start minus this start.
      frameStart[105] = (short)frames;
      boxStart[296] = (short)boxes;
      partStart[296] = (short)parts;
      
      // imageWidth and imageHeight are looked up by boxImage for boxes of type 0.
      for (i=0;i<41;i++)
        imageWidth[i] = in.readShort();
      for (i=0;i<41;i++)
        imageHeight[i] = in.readShort(); 
      in.close();
    } catch (Exception e) {
    }
  }
  
  /**
   * Rewinds an animation to frame 0 and clears finished so stepAnimation runs it again.
   */
  public static final void resetFrame(int index) {
    currentFrame[index] = 0;
    frameTimer[index] = 0;
    finished[index] = false;
  }

  /**
   * Once set, stepAnimation leaves the animation untouched until resetFrame or startAnimation
   * clears the flag.
   */
  public static final void finishAnimation(int index) {
    finished[index] = true;
  }

  /**
   * Returns the last frame number, one less than the number of frames: with frameStart[i] at 10
   * and frameStart[i+1] at 14 it gives 3.
   */
  public static final int frameCount(int index) {
    return frameStart[index + 1] - frameStart[index] - 1;
  }

  /**
   * Sets the playback state and then steps once right away, so the timer already counts one tick
   * on return; passing finish true makes that step do nothing.
   */
  public static final void startAnimation
    (int index, int frame, int timer, boolean finish, boolean reverse) {
    currentFrame[index] = frame;
    frameTimer[index] = timer;
    finished[index] = finish;
    stepAnimation(index, reverse);
  }

  /**
   * Adds one tick; when the timer reaches the current frame's delay it subtracts that delay,
   * keeping any excess, and moves one frame forward or back. With delay 3 and timer 2, the timer
   * becomes 3, then 0, and the frame changes.
   */
  public static final void stepAnimation(int index, boolean reverse) {
    if (finished[index])
      return;
    int frame = currentFrame[index];
    int timer = frameTimer[index];
    int start = frameStart[index];
    int count = frameStart[index + 1] - start;
    // frameLength is indexed by global slot, so the animation's start is added to the frame
    // number.
    int delay = frameLength[start + frame];
    timer++;
    if (reverse) {
      if (timer >= delay) {
        timer -= delay;
        // In reverse a looping animation wraps from frame 0 to the last frame, adding count before
        // the modulo so the result stays non-negative: with count 4, frame 0 becomes 3. A
        // non-looping one finishes at frame 0.
        if (looping[index])
          frame = (frame - 1 + count) % count;
        else if (frame <= 0)
          finishAnimation(index);
        else
          frame--;
      }
    } else if (timer >= delay) {
      timer -= delay;
      // Forward, a looping animation wraps from the last frame to 0; a non-looping one sets
      // finished on its last frame and stays there.
      if (looping[index])
        frame = (frame + 1) % count;
      else if (frame >= count - 1)
        finishAnimation(index);
      else
        frame++;
    }
    currentFrame[index] = frame;
    frameTimer[index] = timer;
  }

  /**
   * Draws one of the 184 image records; flip is XORed into the record's own flags, so it toggles
   * their bits rather than replacing them.
   */
  public static final void drawImage
    (Canvas g, int index, int x, int y, int flip) {
    g.drawRegion(imageIndex[index], x, y, regionWidth[index],
      regionHeight[index], sourceX[index], sourceY[index], 
      drawFlags[index] ^ flip);
  }

  /**
   * Stores the given frame and timer into the shared state, then draws with each box's own image
   * by passing imgIdx -1.
   */
  public static final void drawAtFrame
    (Canvas g, int index, int x, int y, 
    int frame, int timer, int flip) {
    currentFrame[index] = frame;
    frameTimer[index] = timer;
    drawParts(g, index, frame, x, y, flip, -1);
  }

  /**
   * Like drawAtFrame, but a non-negative imgIdx replaces the image of every box in the frame.
   */
  public static final void drawAt
    (Canvas g, int index, int x, int y, 
    int frame, int timer, int flip, int imgIdx) {
    currentFrame[index] = frame;
    frameTimer[index] = timer;
    drawParts(g, index, frame, x, y, flip, imgIdx);
  }

  /**
   * Draws from the stored state without changing it.
   */
  public static final void drawCurrentFrame
    (Canvas g, int index, int x, int y, int flip) {
    drawParts(g, index, currentFrame[index], x, y, flip, -1);
  }

  /**
   * x and y give where the origin lands. With flip 1 the origin is measured from the right edge,
   * with flip 2 from the bottom: for a frame 20 wide with originX 5, flip 1 makes hw 15.
   */
  public static final void drawParts
    (Canvas g, int index, int frame, int x, int y,
    int flip, int imgIdx) {
    int tx = 0, ty = 0;
    int w = frameWidth[index];
    int h = frameHeight[index];
    int hw = originX[index];
    int hh = originY[index];
    if (flip == 1) {
      hw = w - hw;
    } else if (flip == 2) {
      hh = h - hh;
    }
    int start = frameStart[index];
    // A frame's boxes end where the next slot's boxes begin; the closing entry at slot 296 covers
    // the last frame.
    int end = boxStart[start + frame + 1];
    for (int i = boxStart[start + frame]; i < end; i++) {
      int srcX, srcY, k, l;
      int idx = boxImage[i];
      // Type 0 takes its size from the shared imageWidth/imageHeight tables with source offset 0.
      // Type 1 carries its own source offset and size. Any other type draws a zero-size region.
      if (boxType[i] == 0) {
        srcX = imageWidth[idx];
        srcY = imageHeight[idx];
        k = 0;
        l = 0;
      } else if (boxType[i] == 1) {
        k = boxDx[i];
        l = boxDy[i];
        srcX = boxWidth[i];
        srcY = boxHeight[i];
      } else {
        k = l = srcX = srcY = 0;
      }
      if (flip == 0) {
        tx = boxOffsetX[i];
        ty = boxOffsetY[i];
      } else if (flip == 1) {
        // Mirroring puts the box's distance from the right edge on the left: frame width 20,
        // offset 2 and box width 6 give tx 12.
        tx = w - boxOffsetX[i] - srcX;
        ty = boxOffsetY[i];
      } else if (flip == 2) {
        tx = boxOffsetX[i];
        ty = h - boxOffsetY[i] - srcY;
      }
      if (imgIdx >= 0)
        idx = imgIdx;
      // Screen position is the in-frame position minus the origin plus x: continuing the example,
      // 12 - 15 + x puts the box 3 pixels left of x.
      g.drawRegion(idx, tx - hw + x, ty - hh + y, srcX, srcY, 
        k, l, boxFlags[i] ^ flip);
    }
  }

  // True when the rectangle lies entirely outside the view bounds.
  public static final boolean isOffView(int x, int y, int w, int h) {
    // Comparisons are strict, so a rectangle whose edge exactly meets a bound counts as on view.
    if (x > viewWidth || y > viewHeight || x + w < viewX || y + h < viewY)
      return true;
    return false;
  }
 
  // True when the two rectangles do not overlap.
  public static final boolean rectsApart
    (int x0, int y0, int w0, int h0,
    int x1, int y1, int w1, int h1) {
    // Strict comparisons make rectangles that only touch count as overlapping: x0 0 with w0 10 and
    // x1 10 are not apart.
    if (x0 > x1 + w1 || x0 + w0 < x1 || y0 > y1 + h1 || y0 + h0 < y1)
      return true;
    return false;
  }

  /**
   * x0/y0 and x1/y1 are origin positions; each is turned into its frame's top-left with the same
   * mirror rules drawParts uses, and mirror values other than 1 or 2 are handled as unmirrored.
   */
  public static final boolean collidesWith
    (int x0, int y0, int idx0, int frame0, int mirror0,
     int x1, int y1, int idx1, int frame1, int mirror1) {
    int x, y;
    if (mirror0 == 1) {
      x = x0 - (FrameTable.frameWidth[idx0] - FrameTable.originX[idx0]);
      y = y0 - FrameTable.originY[idx0];
    } else if (mirror0 == 2) {
      x = x0 - FrameTable.originX[idx0];
      y = y0 - (FrameTable.frameHeight[idx0] - FrameTable.originY[idx0]);
    } else {
      x = x0 - FrameTable.originX[idx0];
      y = y0 - FrameTable.originY[idx0];
    }
    int ox, oy;
    if (mirror1 == 1) {
      ox = x1 - (FrameTable.frameWidth[idx1] - FrameTable.originX[idx1]);
      oy = y1 - FrameTable.originY[idx1];
    } else if (mirror1 == 2) {
      ox = x1 - FrameTable.originX[idx1];
      oy = y1 - (FrameTable.frameHeight[idx1] - FrameTable.originY[idx1]);
    } else {
      ox = x1 - FrameTable.originX[idx1];
      oy = y1 - FrameTable.originY[idx1];
    }
    // Cheap whole-frame bounds test first; per-part tests run only when the frames overlap.
    if (!(rectsApart(x, y, FrameTable.frameWidth[idx0], FrameTable.frameHeight[idx0],
          ox, oy, FrameTable.frameWidth[idx1], FrameTable.frameHeight[idx1]))) {
      short[] boxes0 = getHitBoxes(idx0, frame0, mirror0);
      short[] boxes1 = getHitBoxes(idx1, frame1, mirror1);
      // A null part list, from a type or frame with no entry, counts as no collision.
      if (boxes0 == null || boxes1 == null)
        return false;
      // Part boxes are already relative to the origin, so the untranslated origin positions are
      // passed here.
      return anyBoxOverlap(x0, y0, boxes0, x1, y1, boxes1);
    }
    return false;
  } 

  /**
   * Builds four shorts per part of the given frame: x and y relative to the origin, then width and
   * height.
   */
  public static final short[] getHitBoxes(int type, int frame, int mirror) {
    short[] data = null;
    int i;
    // Steps through spriteTypeMap one animation at a time, jumping by the frame count of the
    // animation at i, until it finds type.
    for (i=0; i<FrameTable.spriteTypeMap.length; i+=FrameTable.frameStart[FrameTable.spriteTypeMap[i]+1]-FrameTable.frameStart[FrameTable.spriteTypeMap[i]])
      if (type == FrameTable.spriteTypeMap[i])
        break;
    if (i == FrameTable.spriteTypeMap.length)
      return null;
    int idx = i + frame;
    // A frame index landing exactly at the end of the map has no entry.
    if (idx == FrameTable.spriteTypeMap.length)
      return null;
    // count can be zero, giving an empty array that anyBoxOverlap treats as no hit.
    int count = FrameTable.spriteTypeOffsets[idx+1]-FrameTable.spriteTypeOffsets[idx];
    data = new short[count*4];
    int j;
    for (i=FrameTable.spriteTypeOffsets[idx]; i<FrameTable.spriteTypeOffsets[idx+1]; i++) {
      j = i-FrameTable.spriteTypeOffsets[idx];
      data[j*4+2] = FrameTable.partWidth[i];
      data[j*4+3] = FrameTable.partHeight[i];
      if (mirror == 0) {
        data[j*4] = (short)(FrameTable.partDx[i]-FrameTable.originX[type]);
        data[j*4+1] = (short)(FrameTable.partDy[i]-FrameTable.originY[type]);
      } else if (mirror == 1) {
        // Reduces to originX - partDx - partWidth, reflecting the part about the origin: originX
        // 5, partDx 2 and width 4 give -1 where unmirrored gives -3, covering -1 to 3 instead of
        // -3 to 1.
        data[j*4] = (short)(FrameTable.frameWidth[type]-FrameTable.partDx[i]-FrameTable.partWidth[i]-(FrameTable.frameWidth[type]-FrameTable.originX[type]));
        data[j*4+1] = (short)(FrameTable.partDy[i]-FrameTable.originY[type]);
      } else if (mirror == 2) {
        data[j*4] = (short)(FrameTable.partDx[i]-FrameTable.originX[type]);
        // Same reflection vertically, reducing to originY - partDy - partHeight.
        data[j*4+1] = (short)(FrameTable.frameHeight[type]-FrameTable.partDy[i]-FrameTable.partHeight[i]-(FrameTable.frameHeight[type]-FrameTable.originY[type]));
      }
    }
    return data;
  }

  /**
   * Tests every pair of boxes and returns true at the first pair that is not apart; an empty array
   * on either side gives false.
   */
  private static final boolean anyBoxOverlap
    (int x0, int y0, short[] boxes0, int x, int y, short[] boxes1) {
    for (int i=0; i<boxes0.length; i+=4)
      for (int j=0; j<boxes1.length; j+=4)
        if (!rectsApart(x0+boxes0[i], y0+boxes0[i+1],
                          boxes0[i+2], boxes0[i+3],
                          x+boxes1[j], y+boxes1[j+1],
                          boxes1[j+2], boxes1[j+3]))
            return true;
    return false;
  }
}
