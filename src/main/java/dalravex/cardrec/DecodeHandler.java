/*
 * Drives card recognition for camera preview frames: handleMessage passes each decode message to
 * decode, which reads the current card type and applies its settings. When the native engine is on
 * and its dictionary is ready, decode converts the frame to RGB, finds the card's quad and shows
 * it scaled to screen coordinates. It then checks focus and the quad's position, area and corner
 * angles, runs recognition and parses the result text into a CardInfo that is posted as a success
 * message. checkQuad and checkIsEqual share compareCount and checkIndex, and debug copies of
 * frames are written under the activity's files directory.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Expects decode messages with the frame bytes in obj and the frame width and height in arg1 and
 * arg2; results go back to the activity's handler as success or failure messages.
 */
final class DecodeHandler extends Handler {

    /**
     * Chooses how checkIsEqual compares a new result with a stored one: exact string equality, or
     * a Levenshtein distance within errRate of the stored string's length.
     */
    public enum matchTypt
    {
        PRECISEMATCH,
        FUZZYMATCH
    }

    private final static String TAG = DecodeHandler.class.getSimpleName();

    @SuppressWarnings("unused")
	private final CaptureActivity activity;
    /**
     * Message "what" ids looked up by resource name at construction; handleMessage and the posted
     * messages are matched against them.
     */
    private int decode_id;
    private int decode_succeeded_id;
    private int decode_failed_id;
    private int quit_id;
    private int gcount;
    private final Point cameraResolution;
    private final Point screenResolution;
	/**
	 * Camera-to-screen scale factors; decode multiplies quad x values by xScale and y values by
	 * yscale before handing them to the activity.
	 */
	private double xScale;
	private double yscale;
		private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 0X0001;
		private final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 0X0002;
		private final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 0X0004;
		private final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 0X0008;
		private final static int CMP_THRESHOLD = 30;
		/**
		 * Shared by checkQuad and checkIsEqual; because of the post-increment, the 32nd call
		 * across both returns true without comparing anything.
		 */
		private int compareCount = 0;// 针对快速获取结果，两次比较中的第二次比较的计数器
		/**
		 * doubleCheckSameCount sizes the lastResults ring (one slot), and doubleCheckSameHold is
		 * how many stored results must match before checkIsEqual succeeds.
		 */
		private int doubleCheckSameCount = 1, doubleCheckSameNum = 0, doubleCheckSameHold = 1;// 连续相同的有效帧出现的次数
		/**
		 * checkIndex is the next write slot, and checkQuad and checkIsEqual both use it for their
		 * own rings; sameHold of 5 means a quad must match all five stored quads.
		 */
		private int sameCount = 5, sameNum = 0, sameHold = 5, checkIndex = 0;// 连续相同的有效帧出现的次数
		/**
		 * Holds previous checkInfo strings so that a later frame can be confirmed against them.
		 */
		private String[] lastResults = new String[doubleCheckSameCount]; // double
																			// check
																			// use
		private double[][] lastQuad = new double[sameCount][8];// The last
																// sameCount
																// numbers of
																// valid quad
																// edges.
		private int quadNum = 0, focusNum = 0, frameSucceedReco = 0;// 聚焦出现的次数
		private Bitmap cardbm = null;
		private String xmlStr = null;
		/**
		 * Passed to nativeRecoCardQuad as the recognition type; decode sets it to 1000 for the ID
		 * card type.
		 */
		private int cardType_2 = 1000;
		/**
		 * hold divides the preview height to get the allowed border margin, areaScale sets the
		 * minimum share of the frame the quad must cover (1/areaScale), and angleValue is the
		 * corner tolerance in degrees.
		 */
		private int hold = 20, areaScale = 4, angleValue = 12;
		private boolean useDoubleCheck = true;
		/**
		 * Filled in place by nativeDetectCardQuad as four x,y pairs in preview pixels; the angle
		 * and area checks treat them as top-left, top-right, bottom-left and bottom-right.
		 */
		private double[] vertexData = new double[8];
		private matchTypt mMatchType = matchTypt.PRECISEMATCH;
		/**
		 * Example: a stored result of 18 characters allows 18 × 0.06 = 1.08, so one edit is
		 * accepted and two are not.
		 */
		private float errRate = 0.06f;
	
    /**
     * The resolutions are read here once, so the scale factors assume the camera configuration is
     * fixed for this handler's lifetime.
     */
    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        this.xScale = 1.0;
        this.yscale = 1.0;
        this.gcount=0;

        this.decode_id = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(),
                "id", "decode");
        this.decode_succeeded_id = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(),
                "id", "decode_succeeded");
        this.decode_failed_id = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(),
                "id", "decode_failed");
        this.quit_id = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(),
                "id", "quit");
        
        cameraResolution = CameraManager.get().getCCM().getCameraResolution();
        screenResolution = CameraManager.get().getCCM().getScreenResolution();
        // Native mode maps to the full screen width, otherwise to three quarters of it (integer
        // division first); e.g. screen 1080, camera 1920 gives 1080/1920 = 0.5625 native, or
        // 810/1920 = 0.421875.
        xScale = (RecCardManager.getInstance().isNative() ? (double) screenResolution.x
				: (double) (screenResolution.x * 3 / 4))
				/ cameraResolution.x;
		yscale = (double) screenResolution.y / cameraResolution.y;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == decode_id) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == quit_id) {
            // Quits the looper of the thread handling the message, so this only stops the
            // handler's loop when it runs on that thread.
            Looper.myLooper().quit();
        }
    }
    
    /**
     * Edit distance via two rolling rows, so memory grows with the shorter string; e.g. "kitten"
     * and "sitting" give 3 (two substitutions and one insertion).
     */
    public static int getLevenshteinDistance (String s, String t) {
        if (s == null || t == null) {
            throw new IllegalArgumentException("Strings must not be null");
        }

          int n = s.length(); // length of s
          int m = t.length(); // length of t

          if (n == 0) {
              return m;
          } else if (m == 0) {
              return n;
          }

          // After the swap s is the shorter string, and the row arrays are sized by n+1.
          if (n > m) {
              // swap the input strings to consume less memory
              String tmp = s;
              s = t;
              t = tmp;
              n = m;
              m = t.length();
          }

          int p[] = new int[n+1]; //'previous' cost array, horizontally
          int d[] = new int[n+1]; // cost array, horizontally
          int _d[]; //placeholder to assist in swapping p and d

          // indexes into strings s and t
          int i; // iterates through s
          int j; // iterates through t

          char t_j; // jth character of t

          int cost; // cost

          // Row for an empty prefix of t: turning the first i characters of s into nothing takes i
          // deletions.
          for (i = 0; i<=n; i++) {
              p[i] = i;
          }

          for (j = 1; j<=m; j++) {
              t_j = t.charAt(j-1);
              // Cell 0 of each row is j, the cost of building the first j characters of t from an
              // empty s.
              d[0] = j;

              for (i=1; i<=n; i++) {
                  cost = s.charAt(i-1)==t_j ? 0 : 1;
                  // minimum of cell to the left+1, to the top+1, diagonally left and up +cost
                  d[i] = Math.min(Math.min(d[i-1]+1, p[i]+1),  p[i-1]+cost);
              }

              // copy current distance counts to 'previous row' distance counts
              _d = p;
              // The current row becomes the previous one, and the old array is reused for the next
              // row instead of being reallocated.
              p = d;
              d = _d;
          }

          // our last action in the above loop was to switch d and p, so p now
          // actually has the most recent cost counts
          return p[n];
      }

    private void decode(byte[] data, int width, int height) {
		// Only the ID card type changes the settings; any other type keeps whatever values the
		// fields already hold.
		switch (RecCardManager.getInstance().getmCardType()) {
		case DALRAVEXCardTypeIDCARD:
			cardType_2 = 1000;
			hold = 20;
			areaScale = 5;
			useDoubleCheck = false;
			mMatchType = matchTypt.PRECISEMATCH;
			break;

		default:
			break;
		}
    	
    	if (RecCardManager.getInstance().isNative())
    	{
	    	// Returns before the final failure message, so nothing is posted back for this frame.
	    	if (!DictManager.hasInit()) return;
	
			// Three bytes per pixel for the RGB888 output of the conversion.
			byte[] rgbpic = new byte[width * height * 3];
			
			int vertex = 0;

			long t1 = System.currentTimeMillis();

			DALRAVEXEngine.nativeNV21toRGB888(data, width, height, rgbpic);
			long t2 = System.currentTimeMillis();

			DALRAVEXEngine.nativeDetectCardQuad(rgbpic, width, height, vertexData, vertex);

			// An all-zero quad is taken to mean that no card was detected in this frame.
			if (vertexData[0] == 0 && vertexData[1] == 0
					&& vertexData[2] == 0 && vertexData[3] == 0
					&& vertexData[4] == 0 && vertexData[5] == 0
					&& vertexData[6] == 0 && vertexData[7] == 0) {// Invalid
																	// quad
				quadNum++;
				DebugLog.i("quadNum:" + quadNum);
				// quadNum was just incremented, so this branch runs on each invalid frame: the
				// overlay is cleared and the counter reset.
				if (quadNum >= 1) {
					activity.setQuad(vertexData, false);
					quadNum = 0;
				}

			} else {
				quadNum = 0;
				// Screen-scaled copy for the overlay only; vertexData stays in preview pixels for
				// the checks and for recognition. E.g. x = 960 × 0.5625 = 540.
				double[] tem = new double[8];
				tem[0] = vertexData[0] * xScale;
				tem[1] = vertexData[1] * yscale;
				tem[2] = vertexData[2] * xScale;
				tem[3] = vertexData[3] * yscale;
				tem[4] = vertexData[4] * xScale;
				tem[5] = vertexData[5] * yscale;
				tem[6] = vertexData[6] * xScale;
				tem[7] = vertexData[7] * yscale;
				activity.setQuad(tem, true);

				// verify focus
				float scroe = DALRAVEXEngine.nativeGetFocusScore(data, width,
						height, 0, 0, width, height);
				// The focus score is computed over the whole frame and compared with 3.5.
				boolean focused = (scroe >= 7.0 / 2.0f);

				if (!focused) {
					focusNum++;
					DebugLog.i("focusNum:" + focusNum);
					frameSucceedReco = 0;
					// As with quadNum, this is true right after the increment, so each blurred
					// frame marks the quad as not ready.
					if (focusNum >= 1) {
						activity.setQuad(tem, false);
						focusNum = 0;
					}
				} else {// Valid focus.
					focusNum = 0;

					// Position, area and angle checks each report their own outcome to the
					// activity before recognition is tried.
					if (isVerifiedWithVertex(vertexData, width, height)) {
						frameSucceedReco++;
					    // Receives the recognition text from the native call, ended by the first
					    // zero byte.
					    byte[] bytes = new byte[4096];
						if (cardbm != null)
							cardbm = null;

						DebugLog.i("vertexData[0]:" + vertexData[0]
								+ "\nvertexData[1]:" + vertexData[1]
								+ "\nvertexData[2]:" + vertexData[2]
								+ "\nvertexData[3]:" + vertexData[3]
								+ "\nvertexData[4]:" + vertexData[4]
								+ "\nvertexData[5]:" + vertexData[5]
								+ "\nvertexData[6]:" + vertexData[6]
								+ "\nvertexData[7]:" + vertexData[7]);

						long startTime = System.currentTimeMillis();
						// Returns a bitmap when recognition succeeds and null otherwise; the
						// result text is written into bytes.
						cardbm = DALRAVEXEngine.nativeRecoCardQuad(rgbpic, width,
								height, vertexData, bytes, bytes.length,1,
								cardType_2);
						long endTime = System.currentTimeMillis();
						long difference = endTime - startTime;
						DebugLog.i("sdktime:" + difference + "cardType"
								+ cardType_2 + "double" + useDoubleCheck);

						if (cardbm != null) {
						    // Debug copies use fixed names, so each success overwrites the files
						    // from the previous one.
						    createFileWithByte(rgbpic,"byte_to_file_success_rgb.raw");
						    createFileWithByte(data,"byte_to_file_success.raw");
						    savetoJPEG(data, width, height,"byte_to_jpeg_success");
							// Finds the first zero byte; if there is none, all 4096 bytes are
							// decoded.
							int i = 0;
							for (; i < bytes.length; i++)
								if (bytes[i] == 0)
									break;
							try {
								// The engine's text is decoded as GBK before it is parsed.
								xmlStr = new String(bytes, 0, i, "gbk");

								DebugLog.i(xmlStr);
								CardInfo mCardInfo = new CardInfo();
								mCardInfo.parseRecoResult(xmlStr, cardbm);
								DebugLog.i(mCardInfo.toString());

								// With double-checking on, success is posted only once
								// checkIsEqual accepts the result; the ID card setting turns it
								// off, so each recognised frame is posted.
								if (useDoubleCheck) {
									if (checkIsEqual(mCardInfo)) {
										Message message = Message.obtain(
												activity.getHandler(),
												decode_succeeded_id, mCardInfo);
										message.sendToTarget();
									}
								} else {
									Message message = Message.obtain(
											activity.getHandler(),
											decode_succeeded_id, mCardInfo);
									message.sendToTarget();
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							DebugLog.i("cardbm = NULL");
							createFileWithByte(rgbpic,"byte_to_file_rgb.raw");
						    createFileWithByte(data,"byte_to_file.raw");
						    savetoJPEG(data, width, height,"byte_to_jpeg");
						}
					}
				}
			}
			// Posted after each native pass that gets past the dictionary check, including passes
			// that already posted a success.
			Message failmessage = Message.obtain(activity.getHandler(),
					decode_failed_id);
			failmessage.sendToTarget();
    	
    	}
    }

	/**
	 * Keeps a ring of the last sameCount quads. Calls 1 to 5 only store; call 6 compares and then
	 * starts storing again at slot 0, so a comparison happens on every fifth call after that. It
	 * returns true when the new quad is within CMP_THRESHOLD of at least sameHold stored quads on
	 * all eight coordinates.
	 */
	private boolean checkQuad(double[] src) {
		if (compareCount++ > CMP_THRESHOLD) {
			return true;
		}
		DebugLog.i("" + compareCount);
		if (checkIndex + 1 > sameCount) {
			sameNum = 0;
			for (int i = 0; i < sameCount; i += 1) {
				if (lastQuad[i] != null) {
					if (checkDouble(lastQuad[i][0], src[0])
							&& checkDouble(lastQuad[i][1], src[1])
							&& checkDouble(lastQuad[i][2], src[2])
							&& checkDouble(lastQuad[i][3], src[3])
							&& checkDouble(lastQuad[i][4], src[4])
							&& checkDouble(lastQuad[i][5], src[5])
							&& checkDouble(lastQuad[i][6], src[6])
							&& checkDouble(lastQuad[i][7], src[7])) {
						sameNum++;
						if (sameNum >= sameHold)
							return true;
					}
				}
			}
		}

		if (checkIndex + 1 > sameCount) {
			checkIndex = 0;
		}
		lastQuad[checkIndex] = new double[] { src[0], src[1], src[2], src[3],
				src[4], src[5], src[6], src[7] };
		checkIndex++;

		return false;
	}

	/**
	 * Half-open window [b − 30, b + 30): with b = 100, 70 passes and 130 fails.
	 */
	private boolean checkDouble(double a, double b) {
		if ((a >= b - CMP_THRESHOLD) && (a < b + CMP_THRESHOLD)) {
			DebugLog.i("result:" + "truea:" + a + "b:" + b);
			return true;
		}
		return false;
	}

	/**
	 * With one slot, the first call stores the result, and each later call compares the new result
	 * with the previous one, returning true on a match; otherwise it overwrites slot 0 and returns
	 * false.
	 */
	public boolean checkIsEqual(CardInfo src) {
		if (compareCount++ > CMP_THRESHOLD) {
			return true;
		}
		DebugLog.i("result:" + src.checkInfo());
		if (checkIndex + 1 > doubleCheckSameCount) {
			doubleCheckSameNum = 0;
			for (int i = 0; i < doubleCheckSameCount; i += 1) {
				if (lastResults[i] != null) {
					if (mMatchType == matchTypt.PRECISEMATCH) {
						if (lastResults[i].equals(src.checkInfo())) {
							doubleCheckSameNum++;
							if (doubleCheckSameNum >= doubleCheckSameHold) {
								return true;
							}
						}
					}

					else if (mMatchType == matchTypt.FUZZYMATCH) {
						float allowedDis;
						String temp = lastResults[i];
						// The allowance is a fraction of the stored string's length, not of the
						// new one's.
						allowedDis = (float) (temp.length() * errRate);
						if(getLevenshteinDistance(temp, src.checkInfo())<=allowedDis) {
						doubleCheckSameNum++;
						if (doubleCheckSameNum >= doubleCheckSameHold) {
							return true;
						}}
					}
				}
			}
		}
		if (checkIndex + 1 > doubleCheckSameCount) {
			checkIndex = 0;
		}
		// Stores the current result so the next call can compare against it.
		lastResults[checkIndex] = src.checkInfo();
		checkIndex++;
		return false;
	}
    
    /**
     * Writes a quality-80 JPEG to DCIM/image_idcard.jpg on external storage; file errors are
     * printed rather than propagated.
     */
    public void saveBitmap(Bitmap b) throws IOException {
		String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "image_idcard.jpg";
		File file = new File(path);
	    
		try {
			FileOutputStream fos = new FileOutputStream(file);
			if (b.compress(Bitmap.CompressFormat.JPEG, 80, fos)){
			    fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Writes the first width × height bytes (the luma plane of an NV21 frame) and then an ASCII
     * size tag to test_N.raw, with N taken from gcount; any exception is ignored.
     */
    private void savetofile(byte[] src, int srcWidth, int srcHeight) {
		gcount++;
		String filename = "test_" + gcount + ".raw";
		String str = "size=width=" + srcWidth + "height=" + srcHeight;
		// The tag holds only ASCII characters, so casting each char to a byte keeps it as written.
		byte[] gap = new byte[str.length()];
		for (int j = 0; j < str.length(); j++) {
			gap[j] = (byte) str.charAt(j);
		}

		try {
			File ff = new File(activity.getFilesDir(), filename);
			OutputStream outf = new FileOutputStream(ff);
			outf.write(src, 0, srcWidth * srcHeight);
			outf.write(gap);

			outf.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Compresses the NV21 frame to a quality-100 JPEG named Name.jpg in the files directory,
	 * deleting any existing file with that name first.
	 */
	private void savetoJPEG(byte[] bs, int width, int height,String Name) {
		gcount++;

		Rect rect = new Rect(0, 0, width - 1, height - 1);
		YuvImage yuvimage = new YuvImage(bs, ImageFormat.NV21, width, height,
				null);
		File file = new File(activity.getFilesDir(),Name+".jpg");
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos;
		try {
			File f = new File(activity.getFilesDir(), Name+".jpg");
			fos = new FileOutputStream(f);
			yuvimage.compressToJpeg(rect, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isVerifiedWithVertex(double[] vertexData, int previewWidth,
			int previewHeight) {
		DebugLog.i("xScale:" + xScale + "\nyScale:" + yscale + "\npreviewWidth"
				+ previewWidth + "\npreviewHeight:" + previewHeight
				+ "\nscreensize.x:" + screenResolution.x + "\nscreensize.y:"
				+ screenResolution.y + "\ncamerar.x:" + cameraResolution.x
				+ "\ncamerar.y:" + cameraResolution.y + "\nvertexData[0]:"
				+ vertexData[0] + "\nvertexData[1]:" + vertexData[1]
				+ "\nvertexData[2]:" + vertexData[2] + "\nvertexData[3]:"
				+ vertexData[3] + "\nvertexData[4]:" + vertexData[4]
				+ "\nvertexData[5]:" + vertexData[5] + "\nvertexData[6]:"
				+ vertexData[6] + "\nvertexData[7]:" + vertexData[7]);
		// The && order matters: a later check, and its activity callback, runs only if the earlier
		// checks passed.
		boolean rt = false;
		// verify in point
		rt = isPointsValidWithVertex(vertexData, previewWidth, previewHeight);

		if (rt) {
			rt = isAreaValidWithVertex(vertexData, previewWidth, previewHeight);
		}

		if (rt) {
			rt = isAngleValidWithVertex(vertexData, previewWidth, previewHeight);
		}

		return rt;
	}

	/**
	 * Each corner angle is measured at a vertex between the edges to its two neighbours; all four
	 * must lie strictly between 78 and 102 degrees when angleValue is 12.
	 */
	private boolean isAngleValidWithVertex(double[] vertexData,int previewWidth,int previewHeight) {
		// upleft
		float angle1 = getAngle2Seg(new PointF((float) vertexData[0],
				(float) vertexData[1]), new PointF((float) vertexData[2],
				(float) vertexData[3]), new PointF((float) vertexData[4],
				(float) vertexData[5]));
		// upright
		float angle2 = getAngle2Seg(new PointF((float) vertexData[2],
				(float) vertexData[3]), new PointF((float) vertexData[0],
				(float) vertexData[1]), new PointF((float) vertexData[6],
				(float) vertexData[7]));
		// downright
		float angle3 = getAngle2Seg(new PointF((float) vertexData[6],
				(float) vertexData[7]), new PointF((float) vertexData[2],
				(float) vertexData[3]), new PointF((float) vertexData[4],
				(float) vertexData[5]));
		// downleft
		float angle4 = getAngle2Seg(new PointF((float) vertexData[4],
				(float) vertexData[5]), new PointF((float) vertexData[0],
				(float) vertexData[1]), new PointF((float) vertexData[6],
				(float) vertexData[7]));

		DebugLog.i("tl弧度："+angle1
				+"\ntl角度："+angle1*180/Math.PI
				+"\ntr弧度："+angle2
				+"\ntr角度："+angle2*180/Math.PI
				+"\nbr弧度："+angle3
				+"\nbr角度："+angle3*180/Math.PI
				+"\nbl弧度："+angle4
				+"\nbl角度："+angle4*180/Math.PI
				+"\n12角度为"+Math.PI*12/180+"弧度");
		// Every corner must be within angleValue degrees of a right angle
		// Tl
		if (angle1 < Math.PI / 2 + angleValue * Math.PI / 180
				&& angle1 > Math.PI / 2 - angleValue * Math.PI / 180)
			// Tr
			if (angle2 < Math.PI / 2 + angleValue * Math.PI / 180
					&& angle2 > Math.PI / 2 - angleValue * Math.PI / 180)
				// Bl
				if (angle4 < Math.PI / 2 + angleValue * Math.PI / 180
						&& angle4 > Math.PI / 2 - angleValue * Math.PI / 180)
					// Br
					if (angle3 < Math.PI / 2 + angleValue * Math.PI / 180
							&& angle3 > Math.PI / 2 - angleValue * Math.PI / 180) {
						DebugLog.i("angle:" + "true");
						activity.angleOk();
						return true;
					}

		activity.angleError();
		return false;
	}

	private boolean isAreaValidWithVertex(double[] vertexData, int previewWidth,
			int previewHeight) {
		// Preview area in pixels; e.g. 1280 × 720 = 921600, so with areaScale 5 the quad needs an
		// area of at least 184320.
		float i = previewHeight * previewWidth;
		Point a = new Point((int) vertexData[0], (int) vertexData[1]);
		Point b = new Point((int) vertexData[2], (int) vertexData[3]);
		Point c = new Point((int) vertexData[4], (int) vertexData[5]);
		Point d = new Point((int) vertexData[6], (int) vertexData[7]);

		float ab = getDistance(a, b);

		float cd = getDistance(d, c);
		float ac = getDistance(a, c);
		float bd = getDistance(b, d);
		float ad = getDistance(a, d);
		float bc = getDistance(b, c);

		// Heron's formula over the two triangles split by diagonal bc
		float tempP = (ab + ac + bc) / 2;
		// Heron's formula: the quad is split along diagonal bc into triangles abc and bcd, and
		// their areas are summed, using side lengths already truncated to ints.
		float A1 = 0f + (float) Math.sqrt(tempP * (tempP - ab)
				* (tempP - ac) * (tempP - bc));

		tempP = (cd + bd + bc) / 2;
		A1 = A1 + (float) Math.sqrt(tempP * (tempP - cd)
				* (tempP - bd) * (tempP - bc));

		DebugLog.i("vertexarea:" + A1 + "\nimarea:" + i +"\nareaScale:" +areaScale);

		if (A1 * areaScale >= i) {
			DebugLog.i("area:" + "true");
			activity.isClose();
			return true;
		}
		activity.takeClose();
		return false;

	}

	private boolean isPointsValidWithVertex(double[] vertexData,
			int previewWidth, int previewHeight) {

		Rect boardRt = new Rect();
		if(RecCardManager.getInstance().isNative()){
			// In native mode corners may lie up to previewHeight/hold outside the frame; e.g.
			// 720/20 = 36 gives the rectangle (−36, −36, 1316, 756) for a 1280×720 preview.
			int boarder = previewHeight/hold;
			boardRt.set(-boarder, -boarder, previewWidth+boarder, previewHeight+boarder);
		}else{
			boardRt.set(0, 0, previewWidth, previewHeight);
		}
		Point p0 = new Point((int) vertexData[0], (int) vertexData[1]);
		Point p1 = new Point((int) vertexData[2], (int) vertexData[3]);
		Point p2 = new Point((int) vertexData[4], (int) vertexData[5]);
		Point p3 = new Point((int) vertexData[6], (int) vertexData[7]);
		// Rect.contains counts the left and top edges as inside and the right and bottom edges as
		// outside.
		if (boardRt.contains(p0.x, p0.y) && boardRt.contains(p1.x, p1.y)
				&& boardRt.contains(p3.x, p3.y) && boardRt.contains(p2.x, p2.y)) {
			DebugLog.i("point:" + "true");
			activity.notOut();
			return true;
		}
		activity.isOut();
		return false;
	}

	/**
	 * Euclidean distance truncated toward zero to an int.
	 */
	int getDistance(Point point1, Point point2) {
		return (int) Math.sqrt((point1.x - point2.x)
				* (point1.x - point2.x) + (point1.y - point2.y)
				* (point1.y - point2.y));
	}

	/**
	 * Returns the angle at vertex a between rays ab and ac, in radians from 0 to π. atan2 takes
	 * (x, y) here, which measures bearings from the y-axis, but the difference of the two bearings
	 * is still the angle between them. E.g. a (0,0), b (10,0), c (0,10): π/2 − 0 = π/2.
	 */
	float getAngle2Seg(PointF a, PointF b, PointF c) { // 以a为顶点
		float x1, x2, y1, y2;
		x1 = b.x - a.x;
		y1 = b.y - a.y;
		x2 = c.x - a.x;
		y2 = c.y - a.y;
		float ang = Math.abs((float) Math.atan2(x1, y1) - (float) Math.atan2(x2, y2));
		// Reflex differences are folded back, so 3π/2 becomes π/2.
		ang = (ang > Math.PI ? 2 * (float) Math.PI - ang : ang);

		return ang;
	}

	/**
	 * Zeroes single bytes indexed as y·width + x to draw a box: row y1 from x1 up to x2, columns
	 * x1 and x2 for y2−y1−1 rows stepping down from row y1, and row y2 from x1 up to x2.
	 */
	void DrawQuad(byte[] rgbpic, int width, int height, int x1, int y1, int x2,
			int y2) {
		int pos = y1 * width;
		int cnt = y1;
		for (int i = x1; i < x2; ++i) {
			rgbpic[pos + i] = 0;
		}

		for (cnt = y1 + 1; cnt < y2; ++cnt) {
			rgbpic[pos + x1] = 0;
			rgbpic[pos + x2] = 0;
			pos += width;
		}
		pos = y2 * width;
		for (int j = x1; j < x2; ++j) {
			rgbpic[pos + j] = 0;
		}
	}

	// Returns 1 when enough bright samples are found in a region past the luma plane, else 0
	private int CardColorJudge(byte[] data, int width, int height) {
		// Reads past the luma plane, which in an NV21 frame is the interleaved V/U data. E.g. for
		// 1280×720 it scans rows 45 to 314 and columns 160 to 1119 of that region.
		int datalength = width * height;
		int halfWidth = width / 2;
		int startRow = height / 16;
		int endRow = height / 2 - startRow;
		int margin = width / 16;
		int startCol = margin * 2;
		int endCol = (halfWidth - margin) * 2;
		int brightCount = 0;
		for (int row = startRow; row < endRow; row++) {
			for (int col = startCol; col < endCol; col++) {
				// & 0xff turns the signed byte into 0–255 before it is compared with 144.
				if ((data[row * width + col + datalength] & 0xff) > 144) {
					brightCount++;
				}
			}
		}
		if (brightCount > 255) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Replaces filename in the files directory with the given bytes through a buffered stream;
	 * errors are printed, and both streams are closed in the finally block.
	 */
	private void createFileWithByte(byte[] bytes,String filename) {  

	    File file = new File(activity.getFilesDir(),filename);

	    BufferedOutputStream bos = null;  
	    FileOutputStream fos = null;  
	    File tempfile = null;  
	    try {  
	        tempfile = file;  
	        if (tempfile.exists()) {  
	            tempfile.delete();  
	        }  
	        tempfile.createNewFile();  
	        fos = new FileOutputStream(tempfile);  
	        bos = new BufferedOutputStream(fos);  
	        bos.write(bytes);  
	        bos.flush();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  

	    finally{

	    	if (fos != null) {  
	                try {  
	                    fos.close();  
	                } catch (IOException e1) {  
	                    e1.printStackTrace();  
	                }  
	            }  
	            if (bos != null) {  
	                try {  
	                    bos.close();  
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                }  
	            }
	    }
	}  
	}
