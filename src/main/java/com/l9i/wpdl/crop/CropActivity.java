/*
 * Lets the user pick a region of an image file and apply it as the wallpaper or as a contact's
 * photo. onCreate resolves the file path and calls updateButtons, which sets the crop and target
 * sizes for the chosen SetMode, decodes a downsampled copy with loadScaledBitmap and starts face
 * detection behind a progress dialog. SaveCropTask's doInBackground calls saveCroppedImage, which
 * copies the highlighted rectangle out of sourceBitmap, fits it to the crop size and sets the
 * wallpaper or writes a JPEG. For contact icons a contact picker follows, and onActivityResult
 * stores that JPEG in the picked contact's photo row.
 */
package com.l9i.wpdl.crop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.l9i.R;
import com.l9i.wpdl.MyAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import app.loader.AppUtils;
import app.loader.FaceDetectionJob;
import app.loader.CropCleanupRunnable;
import app.loader.CropDiscardListener;
import app.loader.CropHelper;
import app.loader.CropImageView;
import app.loader.CropNonscrollListener;
import app.loader.CropScrollListener;
import app.loader.MonitoredActivity;
import app.loader.CropTaskListener;
import app.loader.DialogDismissRunnable;
import app.loader.NoncropNonscrollListener;
import app.loader.NoncropScrollListener;

public class CropActivity extends MonitoredActivity {
  public final Handler uiHandler = new Handler();
  /**
   * Ends in a slash; after a wallpaper is set, a JPEG copy is written here under the source file's
   * name.
   */
  private String historyDir;
  /**
   * Size the saved selection is scaled and cropped to, and the box loadScaledBitmap scales the
   * image against; updateButtons sets it per mode, except NONCROP_SCROLL, where loadScaledBitmap
   * derives it.
   */
  private int cropWidth;
  private int cropHeight;
  /**
   * Set together with the crop size; in NONCROP_SCROLL mode they hold the image's own pixel size.
   */
  public int targetWidth;
  public int targetHeight;
  private boolean shouldScale = true;
  private boolean unusedFlag1 = false;
  private boolean unusedFlag2 = true;
  private boolean unusedFlag3 = false;
  /**
   * Read from the BUNDLE_IS_SET_AS_CONTACT extra; true routes saving to the contact icon directory
   * and then to the contact picker.
   */
  boolean isContactIcon;
  public CropImageView imageView;
  private DisplayMetrics displayMetrics = new DisplayMetrics();
  public HighlightView highlightView;
  public Bitmap sourceBitmap;
  private Button cropScrollButton;
  private Button cropNonscrollButton;
  private Button noncropScrollButton;
  private Button noncropNonscrollButton;
  private TextView imageInfoView;
  public SetMode setMode;
  public CropHelper helper;
  private WallpaperManager wallpaperManager;
  private String contactIconDir;
  private String filePath;
  /**
   * Set on entry to saveCroppedImage; while it is true, a further call returns false without
   * saving.
   */
  public boolean isSaving;
  /**
   * Released by SaveCropTask.onPostExecute once the task has reported its result.
   */
  public WeakReference<SaveCropTask> taskRef;

  /**
   * Runs before onCreate, so the helper receives an activity with no views yet; setMode is chosen
   * again in onCreate.
   */
  public CropActivity() {
    this.setMode = SetMode.CROP_SCROLL;
    this.helper = new CropHelper(this);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.wp_crop);
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    this.historyDir = new StringBuilder(String.valueOf(path)).append("/.BBHD3/history/").toString();
    this.contactIconDir = new StringBuilder(String.valueOf(path)).append("/.BBHD3/contactIcon/").toString();
    this.imageView = (CropImageView)this.findViewById(R.id.image);
    this.imageView.owner = this;
    this.imageInfoView = (TextView)this.findViewById(R.id.tv_image_info);
    this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    this.wallpaperManager = WallpaperManager.getInstance(this);
    // Without mounted external storage the activity closes before any button is wired or image
    // loaded.
    if(!AppUtils.isExternalStorageMounted()) {
      this.finish();
    } else {
      
    // Created up front because saveCroppedImage writes into one of these directories and
    // onActivityResult reads back from contactIconDir.
    File historyDirFile = new File(this.historyDir);
    if (!historyDirFile.exists()) {
      historyDirFile.mkdirs();
    }
    
    File contactIconDirFile = new File(this.contactIconDir);
    if (!contactIconDirFile.exists()) {
      contactIconDirFile.mkdirs();
    }
    
    Intent intent = this.getIntent();
    Bundle intentBundle = intent.getExtras();
    Uri pickedDataUri = intent.getData();

    // With no extras at all, filePath stays null; loadScaledBitmap then fails on it, and
    // updateButtons shows a toast and finishes.
    if(intentBundle != null) {
      this.filePath = intentBundle.getString("bundle_file_path");
      this.isContactIcon = intentBundle.getBoolean("BUNDLE_IS_SET_AS_CONTACT", false);
      // The bundle_file_path extra wins; the picked URI's _data column is read only when that
      // extra is absent. An empty or null cursor leaves filePath null, which the check below
      // handles.
      if(this.filePath == null && pickedDataUri != null) {
        // Queried directly, not managed: the cursor is closed here, so a restart must not requery it.
        Cursor cursor = this.getContentResolver().query(pickedDataUri, new String[] {"_data"}, null, null, null);
        if (cursor != null) {
          int columnIndex = cursor.getColumnIndexOrThrow("_data");
          if (cursor.moveToFirst()) {
            this.filePath = cursor.getString(columnIndex);
          }
          cursor.close();
        }
      }

      if(this.filePath == null) {
        Toast.makeText(this, "Unexpected error occurred, please try it again later!", Toast.LENGTH_SHORT).show();
        this.finish();
        return;
      }
    }

    this.cropScrollButton = (Button)this.findViewById(R.id.btn_crop_scroll);
    this.cropScrollButton.setOnClickListener(new CropScrollListener(this));
    this.cropNonscrollButton = (Button)this.findViewById(R.id.btn_crop_nonscroll);
    this.cropNonscrollButton.setOnClickListener(new CropNonscrollListener(this));
    this.noncropScrollButton = (Button)this.findViewById(R.id.btn_noncrop_scroll);
    this.noncropScrollButton.setOnClickListener(new NoncropScrollListener(this));
    this.noncropNonscrollButton = (Button)this.findViewById(R.id.btn_noncrop_nonscroll);
    this.noncropNonscrollButton.setOnClickListener(new NoncropNonscrollListener(this));
    this.findViewById(R.id.discard).setOnClickListener(new CropDiscardListener(this));
    this.findViewById(R.id.save).setOnClickListener(new CropTaskListener(this));
    
    // The mode must be set before updateButtons, which derives every size from it and performs the
    // first image load.
    if(!isContactIcon) {
      this.setMode = SetMode.CROP_SCROLL;
      this.setTitle("Crop Wallpaper");
    } else {
      this.setMode = SetMode.CONTACT_ICON;
      this.setTitle("Crop Contact Icon");
    }

    this.updateButtons();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dialog 89 is the save progress dialog built in onCreateDialog; removing it drops the managed
    // instance with the activity.
    this.removeDialog(89);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The bitmap is released before finishing on the back key.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      this.clearImage();
      this.finish();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Detaches the highlights and the image from the view before recycling, so the view is not left
   * drawing a recycled bitmap; it does nothing more when sourceBitmap is already null.
   */
  public final void clearImage() {
    CropImageView view = this.imageView;
    view.clearHighlights();
    view.highlights.clear();
    view.selected = null;
    view.invalidate();
    this.imageView.setImageBitmap(null);
    if(this.sourceBitmap != null) {
      this.sourceBitmap.recycle();
      this.sourceBitmap = null;
      System.gc();
    }

  }
  
  /**
   * Decodes in two passes, one reading only the bounds and one with a power-of-two sample size,
   * then resizes with scaleAndCrop. Any exception, such as a null filePath or an undecodable file
   * whose null bitmap fails on getWidth, yields null.
   */
  private Bitmap loadScaledBitmap() {
    this.clearImage();

    try {
    BitmapFactory.Options options1 = new BitmapFactory.Options();
    options1.inJustDecodeBounds = true;
    File imageFile = new File(this.filePath);
    FileInputStream fileInputStream = new FileInputStream(imageFile);
    BitmapFactory.decodeStream(fileInputStream, null, options1);
    int imageWidth = options1.outWidth;
    int imageHeight = options1.outHeight;
    fileInputStream.close();
    TextView textView = this.imageInfoView;
    // Only the first load fills the info text, so later mode changes keep showing the file's
    // original size.
    if(textView.getText().equals("")) {
        textView.setText(new StringBuffer("Width:").append(imageWidth).append("px, Height:").append(imageHeight).append("px, Size:").append(imageFile.length()).append(" bytes").toString());
    }
    
    // This mode takes its box from the image: height is the screen height and width keeps the
    // aspect ratio, e.g. a 3000x2000 image on a 1280-pixel-high screen gives 1920x1280.
    if(this.setMode == SetMode.NONCROP_SCROLL) {
        this.targetWidth = imageWidth; 
        this.targetHeight = imageHeight;
        this.cropHeight = this.displayMetrics.heightPixels;
        this.cropWidth = this.targetWidth * this.cropHeight / this.targetHeight;
    }

    // The crop side on the axis the image covers least sets the sampling limit, e.g. 4000x3000
    // against 1440x1280 gives ratios of about 2.78 and 2.34, so targetSide is 1280.
    float widthRatio = (float)imageWidth / (float)this.cropWidth;
    float heightRatio = (float)imageHeight / (float)this.cropHeight;
    int targetSide = this.cropHeight;
    if(widthRatio < heightRatio) {
      targetSide = this.cropWidth;
    }

    int sampleSize = 1;

    // Double the sample size while the halved image still covers the target side
    for(int imageWidthDiv2 = imageWidth / 2; imageWidthDiv2 >= targetSide && imageHeight / 2 >= targetSide; imageWidthDiv2 /= 2) {
      // For the 4000x3000 example, 2000x1500 still covers 1280, giving sample size 2; the next
      // halving, 1000, falls below it and ends the loop.
      imageHeight /= 2;
      sampleSize <<= 1;
      imageWidth /= 2;
    }

    BitmapFactory.Options options2 = new BitmapFactory.Options();
    options2.inSampleSize = sampleSize;
    options2.inDither = false;
    options2.inPurgeable = true;
    options2.inInputShareable = true;
    options2.inTempStorage = new byte[32768];
    // The first stream was used up by the bounds pass, so the file is opened again for the real
    // decode.
    FileInputStream fileInputStream2 = new FileInputStream(new File(this.filePath));
    Bitmap srcImageBitmap = BitmapFactory.decodeStream(fileInputStream2, null, options2);
    fileInputStream2.close();
    int bitmapWidth = srcImageBitmap.getWidth();
    int bitmapHeight = srcImageBitmap.getHeight();
    // Ratios are recomputed from the decoded bitmap, since the decoder's sampled size can differ
    // from the halved estimate.
    widthRatio = (float)bitmapWidth / (float)this.cropWidth;
    heightRatio = (float)bitmapHeight / (float)this.cropHeight;
    // Dividing by the smaller ratio makes the image cover the box, dividing by the larger makes it
    // fit inside: a 2000x1500 bitmap against 1440x1280 has ratios of about 1.39 and 1.17, giving
    // about 1706x1280 to cover or 1440x1080 to fit.
    float minRatio = Math.min(widthRatio, heightRatio);
    float maxRatio = Math.max(widthRatio, heightRatio);
    if(this.setMode == SetMode.NONCROP_NONSCROLL) {
      imageWidth = (int)((float)bitmapWidth / maxRatio);
      imageHeight = (int)((float)bitmapHeight / maxRatio);
    } else {
      imageWidth = (int)((float)bitmapWidth / minRatio);
      imageHeight = (int)((float)bitmapHeight / minRatio);
    }

    // The result is only resized; the area to keep is cut out at save time from the highlight
    // rectangle.
    return scaleAndCrop(new Matrix(), srcImageBitmap, imageWidth, imageHeight);
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Each call marks the selected mode's button, shows its toast, sets the crop and target sizes
   * and reloads the image from the file, so every mode switch re-decodes.
   */
  public final void updateButtons() {
    Resources resource = this.getResources();
    if(this.setMode == SetMode.CROP_SCROLL) {
      this.cropScrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.crop_scroll_1));
      Toast.makeText(this, "Crop, Scrollable", Toast.LENGTH_SHORT).show();
      // Scrollable crops are two screens wide, e.g. a 720x1280 screen gives 1440x1280.
      this.targetWidth = this.displayMetrics.widthPixels << 1;
      this.targetHeight = this.displayMetrics.heightPixels;
      this.cropHeight = this.targetHeight;
      this.cropWidth = this.targetWidth;
    } else {
      this.cropScrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.crop_scroll_2));
    }

    if(this.setMode == SetMode.CROP_NONSCROLL) {
      this.cropNonscrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.crop_nonscroll_1));
      Toast.makeText(this, "Crop, Non-scrollable", Toast.LENGTH_SHORT).show();
      this.targetWidth = this.displayMetrics.widthPixels;
      this.targetHeight = this.displayMetrics.heightPixels;
      this.cropHeight = this.targetHeight;
      this.cropWidth = this.targetWidth;
    } else {
      this.cropNonscrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.crop_nonscroll_2));
    }

    // No sizes are set here; loadScaledBitmap derives them from the image.
    if(this.setMode == SetMode.NONCROP_SCROLL) {
      this.noncropScrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.noncrop_scroll_1));
      Toast.makeText(this, "Non-crop, Scrollable", Toast.LENGTH_SHORT).show();
    } else {
      this.noncropScrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.noncrop_scroll_2));
    }

    if(this.setMode == SetMode.NONCROP_NONSCROLL) {
      this.noncropNonscrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.noncrop_nonscroll_1));
      Toast.makeText(this, "Non-crop, Non-scrollable", Toast.LENGTH_SHORT).show();
      this.targetWidth = this.displayMetrics.widthPixels;
      this.targetHeight = this.displayMetrics.heightPixels;
      this.cropHeight = this.targetHeight;
      this.cropWidth = this.targetWidth;
    } else {
      this.noncropNonscrollButton.setBackgroundDrawable(resource.getDrawable(R.drawable.noncrop_nonscroll_2));
    }

    // Contact icons use a fixed 300x300 box; none of the branches above set sizes in this mode.
    if(this.setMode == SetMode.CONTACT_ICON) {
      this.cropScrollButton.setVisibility(View.INVISIBLE);
      this.cropNonscrollButton.setVisibility(View.INVISIBLE);
      this.noncropScrollButton.setVisibility(View.INVISIBLE);
      this.noncropNonscrollButton.setVisibility(View.INVISIBLE);
      this.cropWidth = this.cropHeight = this.targetHeight = this.targetWidth = 300;
    }

    this.sourceBitmap = this.loadScaledBitmap();
    // A null bitmap means decoding failed, so face detection is not started.
    if(this.sourceBitmap == null) {
        Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        this.finish();
        return;
    }

    this.startFaceDetection();
  }

  /**
   * The bitmap is shown before detection starts; the dialog cannot be cancelled, and ProgressTask
   * posts its dismissal to uiHandler when the job ends.
   */
  private void startFaceDetection() {
    if(this.isFinishing()) {
      return;
    }

    this.imageView.setImageBitmapResetBase(this.sourceBitmap, true);
    String runningFaceDetectionString = this.getResources().getString(R.string.runningFaceDetection);
    final FaceDetectionJob faceDetectionJob = new FaceDetectionJob(this);
    final Handler handler = this.uiHandler;
    ProgressDialog progressDialog = ProgressDialog.show(this, null, runningFaceDetectionString, true, false);
    (new Thread(new ProgressTask(this, faceDetectionJob, progressDialog, handler))).start();
  }

  /**
   * SaveCropTask.doInBackground calls this. The highlight's float rectangle is truncated to whole
   * pixels and copied into a new RGB_565 bitmap of that size.
   */
  final boolean saveCroppedImage() {
    if(this.isSaving) {
        return false;
      } else {
        this.isSaving = true;
        HighlightView view = this.highlightView;
        Rect cropRect = new Rect((int)view.cropRect.left, (int)view.cropRect.top, (int)view.cropRect.right, (int)view.cropRect.bottom);
        int width = cropRect.width();
        int height = cropRect.height();
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Rect destRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(this.sourceBitmap, cropRect, destRect, null);
        // Posted only after the selection has been copied out of sourceBitmap.
        this.runOnUiThread(new CropCleanupRunnable(this));
        // With a nonzero box and shouldScale set, the copy is scaled and centre-cropped to the
        // box, e.g. a 2000x1800 selection for 1440x1280 is scaled by 0.72 to 1440x1296 and trimmed
        // 8 pixels at top and bottom; a selection smaller than the box in either dimension is
        // centred unscaled on a blank canvas.
        if(this.cropWidth != 0 && this.cropHeight != 0 && this.shouldScale) {
            Matrix matrix = new Matrix();
            bitmap = scaleAndCrop(matrix, bitmap, this.cropWidth, this.cropHeight);
        }

        if(bitmap != null) {
            FileOutputStream fileOutputStream = null;
            boolean saved = false;

            try {
              File file;
              // Wallpaper mode applies the bitmap and suggests the crop size before writing its
              // copy to historyDir; contact mode only writes to contactIconDir, where
              // onActivityResult reads it back under the same file name.
              if (!this.isContactIcon) {
                this.wallpaperManager.setBitmap(bitmap);
                this.wallpaperManager.suggestDesiredDimensions(this.cropWidth,this.cropHeight);
                file = new File(this.historyDir, this.filePath.substring(this.filePath.lastIndexOf("/") + 1));
              } else {
                file = new File(this.contactIconDir, this.filePath.substring(this.filePath.lastIndexOf("/") + 1));
              }
              
              fileOutputStream = new FileOutputStream(file);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
              fileOutputStream.flush();
              // Reached only when every step above succeeded; any exception leaves saved false.
              saved = true;
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
                if(fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                      }
                  }

            }

          return saved;
        } else {
            return false;
        }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Id 89 is the indeterminate, non-cancelable dialog that SaveCropTask.onPreExecute shows while
    // saving.
    switch(id) {
      case 89:
          ProgressDialog dialog = new ProgressDialog(this);
          dialog.setMessage(this.getString(R.string.dialog_process_msg));
          dialog.setIndeterminate(true);
          dialog.setCancelable(false);
          return dialog;

      default:
          return super.onCreateDialog(id);
    }
  }
  
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Request code 1 is the contact picker started by SaveCropTask.onPostExecute; a cancelled pick
    // does nothing and leaves the activity open.
    if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
      Uri pickedContactUri = data.getData();
      // Rebuilds the path saveCroppedImage wrote, from the directory and the source file's name.
      String contactIconPath = this.contactIconDir + this.filePath.substring(this.filePath.lastIndexOf("/") + 1);
      byte[] contactIconBytes = CropActivity.readFileBytes(contactIconPath);
      ContentValues contentValues = new ContentValues();
      // The picker returns a contact; its photo goes to the contact's first raw contact.
      Cursor rawContacts = this.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] {String.valueOf(ContentUris.parseId(pickedContactUri))}, null);
      // An empty cursor yields -1, which is then used in both the photo lookup and the written
      // values.
      long rawContactId = rawContacts.moveToFirst() ? rawContacts.getLong(0) : -1;
      rawContacts.close();
      final String selection = ContactsContract.Data.RAW_CONTACT_ID + " == " + rawContactId + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
      // Stays -1 when the raw contact has no photo row, which makes the code insert a new row
      // instead of updating.
      int photoRowId = -1;

      Cursor cursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
      int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
      if(cursor.moveToFirst()) {
        photoRowId = cursor.getInt(columnIndex);
      }
      
      cursor.close();

      contentValues.put(Photo.RAW_CONTACT_ID, rawContactId);
      // Marks this photo as the contact's default photo.
      contentValues.put(Photo.IS_SUPER_PRIMARY, 1);
      contentValues.put(Photo.PHOTO, contactIconBytes);
      contentValues.put(Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

      if (photoRowId >= 0) {
        this.getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues, ContactsContract.Data._ID + " = " + photoRowId, null);
      } else {
        this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
      }

      Toast.makeText(this, "The picture has been assigned to the contact!", Toast.LENGTH_SHORT).show();
      this.clearImage();
      this.finish();
    }
  }

  /**
   * Maps the whole file read-only and copies it into an array whose size is the file length cast
   * to int. An IOException, such as a missing file, returns null.
   */
  private static byte[] readFileBytes(String path) {
    File file = new File(path);
    FileInputStream stream = null;
    FileChannel channel = null;
    byte[] bytes = null;

    try {
      stream = new FileInputStream(file);
      channel = stream.getChannel();
      int size = (int)channel.size();
      MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
      bytes = new byte[size];
      buffer.get(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if(stream != null) {
          stream.close();
        }

        if(channel != null) {
          channel.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

    return bytes;
  }

  /**
   * Resizes a bitmap to exactly width x height. The input may be recycled, so callers must keep
   * only the returned bitmap.
   */
  private static Bitmap scaleAndCrop(Matrix matrix, Bitmap bitmap, int width, int height) {
    int extraWidth = bitmap.getWidth() - width;
    int extraHeight = bitmap.getHeight() - height;
    // When the bitmap is at least as large as the box, it is scaled so its side that fits more
    // tightly matches the box, then centre-cropped: 1600x1300 into 1440x1280 has aspect 1.23
    // against 1.125, so scale is 1280/1300, about 0.985.
    if(extraWidth >= 0 && extraHeight >= 0) {
      float bitmapWidth = bitmap.getWidth();
      float bitmapHeight = bitmap.getHeight();
      float scale;
      if(bitmapWidth / bitmapHeight > (float)width / (float)height) {
        scale = (float)height / bitmapHeight;
        // Scales from 0.9 to 1.0 skip resampling and leave the excess to the crop, as with the
        // 0.985 above: 160 columns and 20 rows are trimmed, 80 and 10 from each leading edge.
        if(!(scale < 0.9F) && !(scale > 1.0F)) {
          matrix = null;
        } else {
          matrix.setScale(scale, scale);
        }
      } else {
        scale = (float)width / bitmapWidth;
        if(!(scale < 0.9F) && !(scale > 1.0F)) {
          matrix = null;
        } else {
          matrix.setScale(scale, scale);
        }
      }

      Bitmap scaled;
      if(matrix != null) {
        scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      } else {
        scaled = bitmap;
      }

      if(scaled != bitmap) {
        bitmap.recycle();
      }

      // An odd excess puts the extra pixel at the right or bottom, since the offset rounds down.
      extraWidth = Math.max(0, scaled.getWidth() - width);
      extraHeight = Math.max(0, scaled.getHeight() - height);
      Bitmap cropped = Bitmap.createBitmap(scaled, extraWidth / 2, extraHeight / 2, width, height);
      if(cropped != scaled) {
        scaled.recycle();
      }
      
      return cropped;
    } else {
      // Image smaller than the target: center it on a blank canvas
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(result);
      extraWidth = Math.max(0, extraWidth / 2);
      extraHeight = Math.max(0, extraHeight / 2);
      Rect srcRect = new Rect(extraWidth, extraHeight, Math.min(width, bitmap.getWidth()) + extraWidth, Math.min(height, bitmap.getHeight()) + extraHeight);
      extraWidth = (width - srcRect.width()) / 2;
      extraHeight = (height - srcRect.height()) / 2;
      Rect destRect = new Rect(extraWidth, extraHeight, width - extraWidth, height - extraHeight);
      canvas.drawBitmap(bitmap, srcRect, destRect, null);
      bitmap.recycle();
      return result;
    }
  }

  /**
   * Inner class, so it takes the enclosing activity from CropActivity.this; the raw MyAsyncTask
   * type makes params and result plain Objects.
   */
  public final class SaveCropTask extends MyAsyncTask {
    private CropActivity activity;

    public SaveCropTask() {
      this.activity = CropActivity.this;
    }

    @Override
    public final Object doInBackground(Object ... params) {
      return Boolean.valueOf(this.activity.saveCroppedImage());
    }
  
    @Override
    public final void onPreExecute() {
      super.onPreExecute();
      // The dialog is shown before execute queues the save.
      this.activity.showDialog(89);
    }

    @Override
    public final void onPostExecute(Object result) {
      Boolean saved = (Boolean) result;
      super.onPostExecute(saved);

      try {
        // dismissDialog throws when the dialog was never shown; that is swallowed so the outcome
        // is still handled.
        this.activity.dismissDialog(89);
      } catch (Exception e) {
        ;
      }
      if(saved.booleanValue()) {
        if(!this.activity.isContactIcon) {
          Toast.makeText(this.activity, "New wallpaper has been set!", Toast.LENGTH_SHORT).show();
          this.activity.clearImage();
          this.activity.finish();
        } else {
          // Request code 1 is matched in onActivityResult, which writes the saved icon into the
          // picked contact.
          Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          this.activity.startActivityForResult(pickIntent, 1);
        }
      } else {
        // The image was released for the save, so a failed save closes the screen with a message.
        Toast.makeText(this.activity, "Unexpected error occurred, please try it again later!", Toast.LENGTH_SHORT).show();
        this.activity.finish();
      }

      // Drops the activity's weak reference so it no longer points at this finished task.
      if(this.activity.taskRef != null) {
          this.activity.taskRef.clear();
          this.activity.taskRef = null;
      }

      }
    }

  /**
   * Runs the face detection job on its own thread and closes the progress dialog afterwards, also
   * hiding and showing the dialog when called through the listener methods.
   */
  public static final class ProgressTask extends MonitoredActivity.LifecycleListener implements Runnable {
    private final FaceDetectionJob task;
    public final ProgressDialog progressDialog;
    private final Handler handler;
    public final CropActivity activity;
    private final DialogDismissRunnable onFinished = new DialogDismissRunnable(this);

    public ProgressTask(CropActivity activity, FaceDetectionJob task, ProgressDialog progressDialog, Handler handler) {
      this.activity = activity;
      this.progressDialog = progressDialog;
      this.task = task;
      // Registers once with the activity's listeners so exit() can close the dialog if the
      // activity ends first.
      if(!this.activity.listeners.contains(this)) {
        this.activity.listeners.add(this);
      }

      this.handler = handler;
    }

    @Override
    public final void run() {
      // The finally posts the dismissal even when the job throws, so the dialog does not stay up.
      try {
        this.task.run();
      } finally {
        this.handler.post(this.onFinished);
      }

    }

    @Override
    public final void exit() {
        // Runs the dismissal at once and drops any queued copy, so it is not repeated.
        this.onFinished.run();
        this.handler.removeCallbacks(this.onFinished);
    }

    @Override
    public final void hideProgress() {
        this.progressDialog.hide();
    }

    @Override
    public final void showProgress() {
        this.progressDialog.show();
    }
  }
}
