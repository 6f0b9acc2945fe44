/**
 * Sprite keeps two kinds of data: shared sprite definitions and the playing instances made from
 * them. Each definition is read from a resource into variants and paths. A variant is a byte array
 * holding a collision box and a list of image parts. A path is a short array of timed frames. An
 * instance takes these arrays by reference through init. update then walks the active path,
 * choosing the variant and moving the position each tick. paint turns each part of the variant
 * into a 5-byte fragmentCache entry (source x, y, width, height, image slot) and draws that region
 * from imageCache, picking the color variant and mirrored slot. The static acquire/release calls
 * count references per image slot, and ensureResources then drops or loads images to match.
 * initImageCache must run before readFragments, and readFragments before readDef, because
 * computeBounds reads fragmentCache.
 */
public final class Sprite {
	public static final long SPRITE_FEATURE_USE_FRAME_MASKS = 1 << 0;
	public static final long SPRITE_FEATURE_LONG_MASK = 1 << 1;
	public static final long SPRITE_FEATURE_MASK_REVERSED = 1 << 2;
	public static final long SPRITE_FEATURE_MULTIPLE_COLLISION_BOXES = 1 << 3;

	
	/**
	 * directOrientation is compared only against ROT_R; any other value is treated as facing the
	 * other way by paint, isVisible and the X size getters.
	 */
	public static final byte ROT_R = 0;
	public static final byte ROT_L = 1;
	
	private static final boolean DEBUG_READING = false;
	private static final boolean DEBUG_IMG_PART = false;
	
	/**
	 * Indices into a path array: three header shorts, then frame data starting at index 3.
	 */
	private static final byte PATH_OFFSET_MODE = 0;
	private static final byte PATH_OFFSET_LOOP = 1;
	private static final byte PATH_OFFSET_ENDACTION = 2;
	private static final byte PATH_OFFSET_DATA = 3;

	/**
	 * Modes other than PATH_MODE_VARIANT_SEQUENCE store four shorts per frame, in the order update
	 * reads them: duration, dx, dy, variant.
	 */
	private static final byte PATH_MODE_ABSOLUTE_DIR = 0; // + normal path
	private static final byte PATH_MODE_RELATIVE_DIR = 1; // + normal path
	private static final byte PATH_MODE_ABSOLUTE_POS = 2; // + normal path
	private static final byte PATH_MODE_RELATIVE_POS = 3; // + normal path

	private static final byte PATH_MODE_INCLUDE_VARIANT = 0x10;
	private static final byte PATH_MODE_MOVING = 0x10;

	/**
	 * Only this value is tested; every other mode byte is handled as a four-short moving frame.
	 */
	private static final byte PATH_MODE_VARIANT_SEQUENCE = 4; // 2 values per
																// frame (
																// time
																// + variant index ),
																// no movement

	// type of base sprite determines how to compute sprite orientation
	private static final int VARIANTS_OFFSET_SPRITE_TYPE = 0;

	// collision rectangle
	private static final int VARIANTS_OFFSET_SIZE_X = 1;
	/**
	 * Stored as signed bytes, so each box edge lies in -128..127 relative to posX/posY.
	 */
	private static final int VARIANTS_OFFSET_SIZE_Y = 2;
	private static final int VARIANTS_OFFSET_SIZE_X2 = 3;
	private static final int VARIANTS_OFFSET_SIZE_Y2 = 4;

	// number of fixed parameters before the image parts
	private static final int FRAME_PARAMETER_SIZE = 5;

	// sprite types
	private static final int SPRITE_TYPE_1_ORIENTATION = 1;
	/**
	 * Only this type is checked: with an orientation other than ROT_R, its parts are drawn
	 * mirrored horizontally.
	 */
	private static final int SPRITE_TYPE_HORIZONTAL = 2;

	// image parts
	private static final int PART_OFFSET_X = 0;
	private static final int PART_OFFSET_Y = 1;
	/**
	 * A part is a signed x offset, a signed y offset and a big-endian 16-bit fragment index spread
	 * over two bytes.
	 */
	private static final int PART_FRAGMENT_INDEX_0 = 2;
	private static final int PART_FRAGMENT_INDEX_1 = 3; // + offset in fragments
														// table
	private static final int PART_PARAMETER_SIZE = 4;

	// ==============================================================================
	// instance
	// ==============================================================================

	public int cacheIndex;

	/**
	 * Four shorts per variant, holding min x, min y, max x and max y over its image parts; filled
	 * by computeBounds and indexed as 4 * variant.
	 */
	private short[] bounds;

	/**
	 * Shared by reference between a definition and every instance initialised from it, so writing
	 * into these arrays changes them all.
	 */
	private short[][] paths;
	private byte[][] variants;

	public int posX, posY;
	public boolean visible = true;

	public byte maskIndex = -1;

	/**
	 * Selects a color image for each part; paint falls back to color 0 when this is not below the
	 * part image's color count.
	 */
	public byte colorVariant;

	public byte directOrientation = Sprite.ROT_R;

	/**
	 * Index into variants; -1 makes paint draw nothing and isVisible return false.
	 */
	private short variant = 0;
	public short playingPath = -1;

	/**
	 * Index of the next frame's first short in the playing path, or -1 when stopped or when a
	 * limited path has finished.
	 */
	private short updateCursor = -1;

	/**
	 * Remaining ticks of the current frame; update pre-decrements it and reads the next frame once
	 * it reaches -1.
	 */
	private short updateDuration;

	private short updateLoopCount;

	/**
	 * Values 0..3 for getCollision, mapping to the collision box bytes x1, y1, x2, y2.
	 */
	public static final int COLLISION_X1 = 0;
	public static final int COLLISION_Y1 = 1;
	public static final int COLLISION_X2 = 2;
	public static final int COLLISION_Y2 = 3;

	// ==============================================================================
	// global
	// ==============================================================================

	static Sprite[] sprites;
	/**
	 * Counts acquire calls per definition; release only undoes image counts while this is above
	 * zero.
	 */
	private static int[] spritesRefcount;

	private static PlatformImage[] imageCache;
	/**
	 * Low 7 bits give the number of color variants of the image at that slot; bit 0x80 means each
	 * color has a mirrored copy in the following slot.
	 */
	private static byte[] imageColorVariantsCnt;
	/**
	 * Marks slots referenced by some fragment; only these are freed or loaded by ensureResources.
	 */
	private static boolean[] imageCacheBase; 
	private static int[] imageCacheRefcount;
	private static byte[] fragmentCache; 

	/**
	 * Stack of released instances reused by createSprite; poolSize is its top.
	 */
	private static Sprite[] pool;
	private static int poolSize;

	public Sprite() {

	}

	public Sprite(int spriteIndex) {
		init(Sprite.sprites[spriteIndex]);
	}

	public Sprite(Sprite sprite) {
		init(sprite);
	}

	public void init(int spriteIndex) {
		init(Sprite.sprites[spriteIndex]);
	}

	/**
	 * Copies shared array references and the full playback state, so an instance carries on from
	 * wherever the source sprite currently is.
	 */
	public void init(Sprite sprite) {
		cacheIndex = sprite.cacheIndex;
		paths = sprite.paths;
		variants = sprite.variants;
		bounds = sprite.bounds;
		posX = sprite.posX;
		posY = sprite.posY;
		visible = sprite.visible;
		maskIndex = sprite.maskIndex;
		colorVariant = sprite.colorVariant;

		directOrientation = sprite.directOrientation;

		variant = sprite.variant;
		playingPath = sprite.playingPath;
		updateCursor = sprite.updateCursor;
		updateDuration = sprite.updateDuration;
		updateLoopCount = sprite.updateLoopCount;
	}

	public void paint( int originX, int originY) {
		if ( !visible || variant == -1 ) return;

		int baseX = originX + posX;
		int baseY = originY + posY;

		byte directOrientation = this.directOrientation;

		byte[] imageParts = variants[variant];

		int type = imageParts[VARIANTS_OFFSET_SPRITE_TYPE] & 0x03;

		boolean reversedOrientation = false, horizontally = false;

		if ( type == SPRITE_TYPE_HORIZONTAL ) {
			// mirrored sprite
			if ( directOrientation != ROT_R ) {
				horizontally = true;
				reversedOrientation = true;
			}
		}

		// All bits set; because >> on -1 yields -1, the test at the top of the loop passes for
		// every part.
		long featureMask = -1;

		PlatformGraphics g = Platform.getDisplayGraphics();

		int offset = FRAME_PARAMETER_SIZE;

		while ( offset < imageParts.length ) {
			if ( (featureMask & 0x01) == 0 ) {
				offset += PART_PARAMETER_SIZE;
				featureMask = featureMask >> 1;
				continue;
			}
			int offsetX = 0;
			int offsetY = 0;
			offsetX = imageParts[offset++];
			offsetY = imageParts[offset++];

			int srcX = 0;
			int srcY = 0;
			int fragW = 0;
			int fragH = 0;
			int imageIndex;
			int fragmentCacheIndex = 0;

			// Example: part bytes 0x01, 0x02 give fragment 258, whose entry starts at byte 1290 of
			// fragmentCache.
			fragmentCacheIndex = ( imageParts[offset++] & 0xFF) << 8;
			fragmentCacheIndex |= imageParts[offset++] & 0xFF;

			fragmentCacheIndex *= FRAME_PARAMETER_SIZE;

			srcX = fragmentCache[fragmentCacheIndex++] & 0xFF; //
			srcY = fragmentCache[fragmentCacheIndex++] & 0xFF; //

			fragW = fragmentCache[fragmentCacheIndex++] & 0xFF; //
			fragH = fragmentCache[fragmentCacheIndex++] & 0xFF; //
			imageIndex = fragmentCache[fragmentCacheIndex] & 0xFF; //

			byte fragmentColorVariantsCount = imageColorVariantsCnt[imageIndex];

			// Example: with 3 colors and colorVariant 5, color 0 is used.
			byte colorVariantOffset = colorVariant < ( fragmentColorVariantsCount & 0x7F ) ? colorVariant
					: 0;

			PlatformImage fragmentImage = null;

			imageIndex += colorVariantOffset;

			// Mirrored images take two slots per color (normal, mirrored), so the offset is
			// doubled. Example: base 10, color 2 gives slot 14, and its mirrored copy is slot 15.
			if ( ( fragmentColorVariantsCount & 0x80 ) != 0 )
				imageIndex += colorVariantOffset;

			if ( horizontally && ( fragmentColorVariantsCount & 0x80 ) != 0 ) {

				// The mirrored copy is flipped, so the source x is measured from its right edge.
				// Example: width 64, srcX 10, fragW 16 gives 38.
				fragmentImage = imageCache[++imageIndex];

				srcX = fragmentImage.getWidth()
						- srcX - fragW;

			} else
				fragmentImage = imageCache[imageIndex];

			// Mirrors the part about the sprite origin. Example: a part at offset 5 with width 16
			// covers 5..21 and moves to -21..-5.
			if ( reversedOrientation ) offsetX = -offsetX
					- fragW;

			int renderX = offsetX + baseX;
			int renderY = offsetY + baseY;

			// Clipping to the fragment, then drawing the whole image shifted by srcX/srcY, shows
			// only that fragment at renderX/renderY.
			g.setClip(renderX, renderY, fragW, fragH);

			g.drawImage(fragmentImage, renderX - srcX, renderY - srcY, 20);

			featureMask = featureMask >> 1;

		}
	}

	public void update() {
		if ( playingPath == -1 || updateCursor == -1 ) return;

		short[] path = paths[playingPath];

		if ( path == null ) return;

		// check if the path is moving
		boolean moving = path[PATH_OFFSET_MODE] != PATH_MODE_VARIANT_SEQUENCE;

		// A frame of duration d is shown for d updates. A frame of duration 0 is decremented
		// straight to -1, so the next frame is read in the same update.
		while ( --updateDuration == -1 ) {
			if ( updateCursor == path.length ) {
				updateLoopCount++;

				// A loop value of 0 or less repeats forever. Otherwise the path ends after that
				// many passes, stops the sprite and reports the end action without applying
				// movement this tick.
				if ( updateLoopCount >= path[PATH_OFFSET_LOOP]
						&& path[PATH_OFFSET_LOOP] > 0 ) {
					updateCursor = -1;
					GameCommon game = GMain.game;
					if ( game != null ) game.pathEnded( this, playingPath,
							path[PATH_OFFSET_ENDACTION] );
					return;
				}

				// A duration of 0 makes the loop condition hit -1 at once, so the first frame is
				// read in this same update.
				updateCursor = PATH_OFFSET_DATA;
				updateDuration = 0;
				continue;
			}

			updateDuration = path[updateCursor++];

			if ( moving ) {
				// skip the movement delta, it is applied below
				updateCursor += 2;
			}
			variant = path[updateCursor++];
		}

		// movement of the current frame is applied on every update
		if ( moving ) {
			// The cursor sits just past the current frame's variant, so dx and dy are 3 and 2
			// shorts back; they are added again on every tick the frame lasts.
			short dx = path[updateCursor - 3];
			short dy = path[updateCursor - 2];
			posX += dx;
			posY += dy;
		}
	}

	public void stop() {
		playingPath = -1;
		updateCursor = -1;
	}

	public boolean isPlaying() {
		// After startPath the cursor is 3, so a started path counts as playing before its first
		// update.
		return playingPath >= 0 && updateCursor > 0;
	}

	public int getPlayPath() {
		return playingPath;
	}

	public void playPath( int index) {
		// Calling again with the path already running keeps its progress; only a different or
		// finished path restarts.
		if ( playingPath != index || updateCursor == -1 ) {
			startPath( index );
		}
	}

	public void startPath( int index) {
		playingPath = ( short ) index;
		updateCursor = PATH_OFFSET_DATA;
		updateDuration = 0;
		updateLoopCount = 0;
	}

	public void setVariant( int path, int frame) {
		short[] sprPath = paths[path];
		int offset;

		boolean moving = sprPath[PATH_OFFSET_MODE] != PATH_MODE_VARIANT_SEQUENCE;

		if ( moving ) {
			// Offset of frame's variant short relative to frame data. Example: moving frame 2
			// gives 11, so index 14 of the path.
			offset = frame * 4 + 3;
		} else {
			offset = frame * 2 + 1;
		}
		variant = sprPath[PATH_OFFSET_DATA + offset];
	}

	public int getFrame() {
		if ( !isPlaying() ) return -1;
		short path[] = paths[playingPath];

		int frames;
		if ( path[PATH_OFFSET_MODE] != PATH_MODE_VARIANT_SEQUENCE ) {
			// The cursor points past the current frame, so frames read minus one is the zero-based
			// frame. Example: moving path, cursor 11 gives 2, returns 1.
			frames = ( updateCursor - PATH_OFFSET_DATA ) / 4;
		} else {
			frames = ( updateCursor - PATH_OFFSET_DATA ) / 2;
		}

		return frames - 1; // first frame does not count
	}

	public int getMasksCount() {
		return 0;
	}

	public int getPathsCount() {
		return paths.length;
	}

	public int getFramesCount() {
		return playingPath >= 0 ? getFramesCount( playingPath ) : 0;
	}

	/**
	 * Frame count derived from array length; header shorts excluded.
	 */
	public int getFramesCount( int path) {
		short[] sprPath = paths[path];
		int pathSize = sprPath.length;

		if ( sprPath[PATH_OFFSET_MODE] != PATH_MODE_VARIANT_SEQUENCE ) {
			return ( pathSize - PATH_OFFSET_DATA ) / 4;
		} else {
			return ( pathSize - PATH_OFFSET_DATA ) / 2;
		}
	}
    
	/**
	 * Largest color count over the parts of the current variant; 0 when the variant has no parts.
	 */
	public int getColorsCount() {
            int max = 0;
		byte[] imageParts = variants[variant];

		int offset = FRAME_PARAMETER_SIZE;

		while(offset < imageParts.length) {

                    int  offsetX = imageParts[offset++];
                    int  offsetY = imageParts[offset++];

                    int imageIndex;
                    int  fragmentCacheIndex = 0;

                    fragmentCacheIndex = (imageParts[offset++] & 0xFF)<< 8;
                    fragmentCacheIndex|= (imageParts[offset++] & 0xFF);

                    fragmentCacheIndex *= FRAME_PARAMETER_SIZE;

                    imageIndex = fragmentCache[fragmentCacheIndex + 4]&0xFF;//

                    byte fragmentColorVariantsCount= imageColorVariantsCnt[imageIndex];
                    max = Math.max(max, fragmentColorVariantsCount&0x7F );
		}
                return max;
	}

	/**
	 * Returns the image for part i of the current variant. Unlike paint, it asserts a valid
	 * colorVariant rather than falling back to color 0, and it always returns the unmirrored slot.
	 */
	public PlatformImage getFragmentImage( int i) {

		byte[] imageParts = variants[variant];

		int offset = FRAME_PARAMETER_SIZE + PART_PARAMETER_SIZE * i;// !!
		Platform.assertTrue( offset > 0 && offset < imageParts.length, "illegal fragmentId " + imageParts.length);
		offset+=2;

		int imageIndex;
		int  fragmentCacheIndex = 0;

		fragmentCacheIndex =(short) (( imageParts[offset++] & 0xFF)<< 8)
					| ( imageParts[offset++] & 0xFF);
		fragmentCacheIndex*=FRAME_PARAMETER_SIZE;

		imageIndex = fragmentCache[fragmentCacheIndex + 4]&0xFF;//
		
		byte colorCount = imageColorVariantsCnt[imageIndex];
        colorCount&= 0x7F;
		Platform.assertTrue( colorCount> 0 && colorVariant < colorCount  , "Sprite.getFragmentImage" ); 
        
	  return imageCache[imageIndex+colorVariant*((imageColorVariantsCnt[imageIndex] & 0x80) != 0 ? 2 : 1)]; 

	}
	
	/**
	 * Writes source x, source y, width and height of part i's fragment into fbounds[0..3], which
	 * must hold at least four entries.
	 */
	public void getFragmentBounds( int i, int[] fbounds) {

		byte[] imageParts = variants[variant];

		int offset = FRAME_PARAMETER_SIZE + PART_PARAMETER_SIZE * i;// !!
		Platform.assertTrue( offset > 0 && offset < imageParts.length, "illegal fragmentId " + imageParts.length);
		offset+=2;

		int srcX = 0;
		int srcY = 0;
		int fragW = 0;
		int fragH = 0;
		int  fragmentCacheIndex = 0;

		fragmentCacheIndex =(short) (( imageParts[offset++] & 0xFF)<< 8)
					| ( imageParts[offset++] & 0xFF);
		fragmentCacheIndex*=FRAME_PARAMETER_SIZE;

		srcX = fragmentCache[fragmentCacheIndex++]&0xFF;//
		srcY = fragmentCache[fragmentCacheIndex++]&0xFF;//

		fragW = fragmentCache[fragmentCacheIndex++]&0xFF;//
		fragH = fragmentCache[fragmentCacheIndex++]&0xFF;//
		
		fbounds[0]=srcX;
		fbounds[1]=srcY;
		fbounds[2]=fragW;
		fbounds[3]=fragH;
	}

	
	/**
	 * Mirroring swaps and negates the X edges, so width is the same in both orientations.
	 */
	public int getWidth() {
		return getSizeX2()-getSizeX();
	}
	public int getHeight() {
		return getSizeY2()-getSizeY();
	}
	
	/**
	 * Raw box byte without the orientation mirroring that getSizeX/getSizeX2 apply.
	 */
	public int getCollision( int i) {
		return variants[variant][VARIANTS_OFFSET_SIZE_X + i];
	}

	public int getSizeX() {
		// Only the upper bound is checked; an out-of-range variant is logged and treated as edge
		// 0.
		if(variant>=variants.length){
			Platform.log("ASSERT: spatne zvolena varianta "+variant);
			return 0;
		}
		// Mirrored box. Example: x1 -4, x2 10 faces the other way as -10..4.
		if ( directOrientation != ROT_R ) return -variants[variant][VARIANTS_OFFSET_SIZE_X2];

		return variants[variant][VARIANTS_OFFSET_SIZE_X];
	}

	public int getSizeY() {
		if(variant>=variants.length){
			Platform.log("ASSERT: spatne zvolena varianta "+variant);
			return 0;
		}
		return variants[variant][VARIANTS_OFFSET_SIZE_Y];
	}

	public int getSizeX2() {
		if(variant>=variants.length){
			Platform.log("ASSERT: spatne zvolena varianta "+variant);
			
				return 0;
			}
		if ( directOrientation != ROT_R ) return -variants[variant][VARIANTS_OFFSET_SIZE_X];

		return variants[variant][VARIANTS_OFFSET_SIZE_X2];
	}

	public int getSizeY2() {
		if(variant>=variants.length){
			Platform.log("ASSERT: spatne zvolena varianta "+variant);
			return 0;
		}
		return variants[variant][VARIANTS_OFFSET_SIZE_Y2];
	}

	/**
	 * Edges are inclusive, so boxes that only touch count as colliding; the offsets shift each
	 * sprite's posX/posY before comparing.
	 */
	public static boolean collide( Sprite sprite1, int s1Left, int s1Up,
            Sprite sprite2, int s2Left, int s2Up ) {
        int left1 = s1Left + sprite1.posX + sprite1.getSizeX();
        int right1 = s1Left + sprite1.posX + sprite1.getSizeX2();
        int up1 = s1Up + sprite1.posY + sprite1.getSizeY();
        int down1 = s1Up + sprite1.posY + sprite1.getSizeY2();
        int left2 = s2Left + sprite2.posX + sprite2.getSizeX();
        int right2 = s2Left + sprite2.posX + sprite2.getSizeX2();
        int up2 = s2Up + sprite2.posY + sprite2.getSizeY();
        int down2 = s2Up + sprite2.posY + sprite2.getSizeY2();

        if ( right1 < left2 || left1 > right2 || up1 > down2 || down1 < up2 )
            return false;

        return true;
    }


	/**
	 * The second rectangle spans x2..x2+w2 and y2..y2+h2, with inclusive edges.
	 */
	public static boolean collide( Sprite sprite1, int s1Left, int s1Up, int x2, int y2, int w2, int h2) {
		int left1 = s1Left + sprite1.posX + sprite1.getSizeX();
		int right1 = s1Left + sprite1.posX + sprite1.getSizeX2();
		int up1 = s1Up + sprite1.posY + sprite1.getSizeY();
		int down1 = s1Up + sprite1.posY + sprite1.getSizeY2();

		int left2 = x2, right2 = x2 + w2, up2 = y2, down2 = y2 + h2;

		if ( right1 < left2 || left1 > right2 || up1 > down2 || down1 < up2 )
			return false;

		return true;
	}

	/**
	 * Must run before readFragments, which writes into imageCacheBase.
	 */
	public static void initImageCache( int size) {

		imageCache = new PlatformImage[size];
		imageCacheBase = new boolean[size];
		imageCacheRefcount = new int[size];
		imageColorVariantsCnt=new byte[size];

	}

	public static void initDefCache( int size) {
		sprites = new Sprite[size];
		spritesRefcount = new int[size];
	}

	/**
	 * Reads a definition into this instance: a skipped header, then variants, then paths, then the
	 * derived bounds.
	 */
	public void readDef(PlatformResource nin) {

		// header values not used here
		nin.readShort();
		nin.readShort();
		nin.readLong();

		int size = nin.readShort();

		variants = new byte[size][];

		for ( int i = 0; i < size; ++i ) {
			// Each variant is read as 5 fixed bytes plus 4 bytes per part.
			int partCount = nin.readShort();
			int parameters = FRAME_PARAMETER_SIZE + PART_PARAMETER_SIZE
					* partCount;

			byte[] parts = new byte[parameters];
			nin.readFully( parts );
			variants[i] = parts;
		}

		size = nin.readShort(); // paths count
		paths = new short[size][];

		for ( int i = 0; i < paths.length; ++i ) {
			int frames = nin.readShort();
			byte mode = nin.readByte();

			// Mode 4 frames take 2 shorts and every other mode takes 4; the loop and end action
			// are read as signed bytes.
			int pathSize = PATH_OFFSET_DATA + frames
					* ( mode == PATH_MODE_VARIANT_SEQUENCE ? 2 : 4 );
			short[] path = new short[pathSize];

			path[PATH_OFFSET_MODE] = mode;
			path[PATH_OFFSET_LOOP] = nin.readByte(); // loops
			path[PATH_OFFSET_ENDACTION] = nin.readByte(); // end
															// actions

			for ( int j = PATH_OFFSET_DATA; j < path.length; ++j ) {
				path[j] = nin.readShort();
			}
			paths[i] = path;
		}

		// Needs fragmentCache already filled by readFragments.
		computeBounds();
	}

	/**
	 * Fragments come in groups sharing one image slot; each stores 4 bytes from the stream plus
	 * that slot, 5 bytes in all. The total must match the count read first, or writes run past the
	 * array.
	 */
	public static void readFragments(PlatformResource nin ) {

		int fragmentsCount = nin.readShort();

		fragmentCache = new byte[FRAME_PARAMETER_SIZE * fragmentsCount];

		int i = 0;

		for ( int g = nin.readShort(); g > 0; --g ) {
			int count = nin.readShort();
			int imageIndexSmall = nin.readUnsignedByte();

			for ( int j = count; j > 0; --j ) {
				nin.readFully( fragmentCache, i, 4 );
				i += 4;
				fragmentCache[i++] = ( byte ) imageIndexSmall;
				imageCacheBase[imageIndexSmall]=true;
				
			}
		}
	}

	//acquire/release images....
	
	public static void acquire( int index) {
		// Adds 1 to each image slot once per part of every variant, so an image used by three
		// parts gains 3.
		spritesRefcount[index]++;
		sprites[index].markResourcesAll(1);
	}

	public static void acquire( int index, int path) {
		spritesRefcount[index]++;
		sprites[index].markResourcesPath(path, 1);
	}

	public static void release( int index) {
		// Out-of-range indices and unmatched releases are ignored.
		if(index>=sprites.length)
			return;
		if(spritesRefcount[index] > 0 ) {
			spritesRefcount[index]--;
			sprites[index].markResourcesAll(-1);
		}
	}

	public static void release( int index, int path) {
		if(index>=sprites.length)
			return;
		if(spritesRefcount[index] > 0 ) {
			spritesRefcount[index]--;
			sprites[index].markResourcesPath(path, -1);
		}
	}

    private void markResourcesAll( int delta) {
        for(int v=0;v<variants.length;v++) {
        	markResourcesVariant(v, delta);
        }
    }

	/**
	 * Reads the variant short of each frame, at +3 in 4-short frames or +1 in 2-short frames, and
	 * adjusts only those variants' images.
	 */
	private void markResourcesPath( int path, int delta) {
		short p[] = paths[path];
		int frames = getFramesCount(path);

		if ( p[PATH_OFFSET_MODE] != PATH_MODE_VARIANT_SEQUENCE ) {
			for ( int m = 0; m < frames; m++ ) {
				markResourcesVariant(p[PATH_OFFSET_DATA+3+(4*m)], delta);
			}
		} else {
			for ( int m = 0; m < frames; m++ ) {
				markResourcesVariant(p[PATH_OFFSET_DATA+1+(2*m)], delta);
			}
		}
	}
	
	/**
	 * Adds delta to the image slot of each part, once per part.
	 */
	private void markResourcesVariant( int index, int delta) {
		byte[] imageParts = variants[index];
		int offset = FRAME_PARAMETER_SIZE;
		
		while(offset < imageParts.length) {
			offset+=2;
			
			int fragmentCacheIndex=(short) (( imageParts[offset++] & 0xFF)<< 8)
					| ( imageParts[offset++] & 0xFF);
			
			int fragmentCacheOffset =fragmentCacheIndex*5;
			
			int ii=fragmentCache[fragmentCacheOffset+4]&0xFF;
			imageCacheRefcount[ii]+=delta;
		}
	}
    
    
	/**
	 * First frees base images whose count fell to zero, then loads bases whose count is positive
	 * and whose slot is empty, so a slot is never freed and reloaded in one call.
	 */
	public static void ensureResources() {

		int size = Sprite.imageCacheRefcount.length;
		// delete unused resources
		for ( int i = 0; i < size; ++i ) {
			if ( imageCacheBase[i] && imageCacheRefcount[i] == 0 && Sprite.imageCache[i] != null ) {
				//base first 
				Sprite.imageCache[i] = null;
				int l = imageColorVariantsCnt[i] & 0x7F;
				boolean mirrored = (imageColorVariantsCnt[i] & 0x80) != 0;
				// Slots to clear start at the base: colors, doubled when each has a mirrored copy.
				if(mirrored)l*=2;
				// Zeroed so a later load sets the count afresh.
				imageColorVariantsCnt[i] = (0);
				//variants of base
				for ( int j = 0; j < l; j++ ) {
					Sprite.imageCache[i+j] = null;
				}
			}
		}

		// load not loaded
		int p = 0;
		for ( int i = 0; i < size; ++i ) {

			if ( imageCacheBase[i] && imageCacheRefcount[i] > 0 && Sprite.imageCache[i] == null ) {
				
				PlatformResource istream = Platform.getResource("/s" + i);

				Utils.readDiffImage(istream, Sprite.imageCache, imageColorVariantsCnt, i , -1);

				istream.close();
				istream = null;

				// Reports progress once every four images loaded.
				if ( ( ( ++p ) & 0x03 ) == 0 ) {
					GMain.updateProgress();
				}
			}
		}

	}

	/**
	 * Takes a pooled instance when available; init overwrites all its state from definition i.
	 */
	public static Sprite createSprite( int i) {
		Sprite s;
		if ( poolSize > 0 ) {
			s = pool[--poolSize];
		} else
			s = new Sprite();
		s.init(Sprite.sprites[i]);
		return s;
	}

	/**
	 * The pool starts at 16 and doubles when full; a sprite released twice is stored twice.
	 */
	public static void releaseSprite( Sprite s) {
		if ( pool == null )
			pool = new Sprite[16];
		else if ( poolSize == pool.length ) {
			Sprite[] oldPoool = pool;
			pool = new Sprite[2 * oldPoool.length];
			Platform.arraycopy(oldPoool, 0, pool, 0, oldPoool.length);
		}
		pool[poolSize++] = s;
	}

	/**
	 * i from 0 to 3 reads min x, min y, max x and max y of the current variant's parts,
	 * unmirrored.
	 */
	public int getBounds( int i) {
		int varbox = variant * 4;

		return bounds[varbox + i];
	}

	public boolean isVisible(int originX, int originY, int x, int y, int w,	int h) {
		if ( !visible || variant == -1 ) return false;

		int baseX = originX + posX;
		int baseY = originY + posY;

		int b = 4 * variant;

		int x1 = bounds[b+0];
		short y1 = bounds[b+1];
		int x2 = bounds[b+2];
		short y2 = bounds[b+3];

		boolean horizontally = false;

		byte type = (byte) (variants[variant][VARIANTS_OFFSET_SPRITE_TYPE] & 0x03);

		if ( type == SPRITE_TYPE_HORIZONTAL ) {
			if ( directOrientation != ROT_R ) horizontally = true;
		}

		// mirrored sprite: swap and negate the horizontal bounds
		if ( horizontally ) {
			int swap = x1;
			x1 = -x2;
			x2 = -swap;
		}

		return Utils.intersectsBoxBox( baseX + x1, baseY + y1, baseX + x2, baseY + y2, x, y, w, h );

	}

	private void computeBounds() {

		int size =  variants.length;

		short[] b = new short[4*size];
		int pos = 0;

		for ( int j = 0; j < size; ++j ) {
			computeBounds( j , b, pos);
			pos +=4;
		}
		bounds = b;
	}

	/**
	 * A variant with no parts stores x1 = y1 = -1 and x2 = y2 = 1, because of the short casts of
	 * the starting extremes.
	 */
	private void computeBounds(int i, short[] table , int to) {
		int x1 = Integer.MAX_VALUE;
		int y1 = Integer.MAX_VALUE;

		int x2 = -Integer.MAX_VALUE;
		int y2 = -Integer.MAX_VALUE;

		byte[] parts = variants[i];

		int offset = FRAME_PARAMETER_SIZE;
		while ( offset < parts.length ) {
			int dx = parts[offset];
			int dy = parts[offset + 1];
			int fragmentCacheOffset = 5 * ( ( ( parts[offset + 2] & 0xFF ) << 8 ) | ( parts[offset + 3] & 0xFF ) );
			offset += 4;
			// fragment index ( fragmentCache holds five attribute values per fragment )
			int sw = fragmentCache[fragmentCacheOffset + 2] & 0xFF;
			int sh = fragmentCache[fragmentCacheOffset + 3] & 0xFF;

			x1 = Math.min( x1, dx );
			y1 = Math.min( y1, dy );

			x2 = Math.max( x2, dx + sw );
			y2 = Math.max( y2, dy + sh );
		}

	    table[to++] = (short) x1; 
		table[to++] = (short) y1;
		table[to++] = (short) x2;
	    table[to++] = (short) y2;
	}

}
