/*
 * Shows the front camera preview as a full-screen mirror, with a light toggle, a freeze button and
 * a brightness slider. onCreate starts the ad SDK and checks for a front camera; without one it
 * only shows a dialog that closes the app. With one, it opens the camera, sorts the supported
 * preview sizes by area, keeps up to the five largest, and sizes the preview frame to the screen
 * width using the largest size's aspect ratio. onPause releases the camera and removes the preview
 * view, setting both fields to null, and onResume reopens and re-adds them. The static fields
 * bombillo and orientacionActual keep their values across instances of the activity.
 */
package com.melrilor.camera.mirror;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melrilor.camera.mirror.ads.RateMyApp;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

    private PreviewCamera mPreview;
    private Camera mCamera;
    protected final static int MEDIA_TYPE_IMAGE = 0;


    private FrameLayout preview;
    private RelativeLayout lLayout;
    private ImageView marcoMirror;
    private ImageButton luz;
    private SeekBar brillo;
    private int brightness;
    private ContentResolver cResolver;
    private Window window;

    private ImageButton congelar;
    /**
     * True while the freeze button has stopped the preview; congelarPreview uses it to decide
     * whether the next tap stops or restarts the preview.
     */
    private boolean reiniciarVistaPrevia = false;

    /**
     * Size of the preview frame computed in onCreate: the screen width and a height scaled from
     * the largest menu resolution.
     */
    private int nuevoAncho;
    private int nuevoAlto;

    private int anchoPantalla; //Ancho original de la pantalla en pixeles
    private int altoPantalla; //Alto original de la pantalla en pixeles

    /**
     * Largest resolution offered in the menu, taken from the last entry of the area-sorted array;
     * cambiarColorFondo compares it with the largest supported size.
     */
    private int altoMaximo;
    private int anchoMaximo;

    /**
     * Stored by establecerTamanoPreview and read back by ajustarResolucionesPreview, which applies
     * them to the camera; both are 0 until the first call.
     */
    private int anchoActualX;
    private int altoActualX;

    private List<Camera.Size> listaResolucionesSoportadas;
    /**
     * After onCreate this holds every supported preview size, sorted from smallest to largest
     * area.
     */
    private Camera.Size[] arrayResolucionesSoportadas;

    /**
     * Static, so the rotation step survives activity recreation; it starts at 90 and advances by
     * 90 on each setCameraDisplayOrientation call.
     */
    private static int orientacionActual = 90;

    private Dialog dialogo;

    /**
     * Static state of the light toggle: false means a black background and true means white, as
     * set by cambiarColorFondo.
     */
    private static boolean bombillo = false;

    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //StartApp Init
        StartAppSDK.init(this, Config.startAppAccountID, Config.startAppID, true);
        StartAppAd.showSplash(this, savedInstanceState);

        setContentView(R.layout.activity_main);

        startAppAd = new StartAppAd(this);


        // The dialog cannot be cancelled, and its only button calls finish, so with no front
        // camera the UI setup below never runs.
        if(getFrontCameraId() == -1){

            AlertDialog.Builder dialogoSinCamaraFrontal = new AlertDialog.Builder(this);
            dialogoSinCamaraFrontal.setTitle(getString(R.string.app_name));
            dialogoSinCamaraFrontal.setMessage("Su dispositivo no tiene camara frontal...");
            dialogoSinCamaraFrontal.setCancelable(false);
            dialogoSinCamaraFrontal.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            dialogo = dialogoSinCamaraFrontal.create();
            dialogo.show();
        }else{


            //Obtengo layouts
            lLayout = (RelativeLayout) findViewById(R.id.the_id);

            congelar = (ImageButton) findViewById(R.id.buttonCongelar);
            brillo = (SeekBar) findViewById(R.id.seekBarBrillo);
            luz = (ImageButton) findViewById(R.id.buttonLuz);
            marcoMirror =(ImageView) findViewById(R.id.marco_mirror);

            new RateMyApp(this).app_launched();


            // Must run before PreviewCamera is built, because the preview receives mCamera in its
            // constructor.
            iniciarCamaraFrontal();

            mPreview = new PreviewCamera(this, mCamera);
            preview = (FrameLayout) findViewById(R.id.camera_preview);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            anchoPantalla = displaymetrics.widthPixels;
            altoPantalla = displaymetrics.heightPixels;

            Log.d("RESOLUCION PANTALLA","ANCHO: " + anchoPantalla + " ALTO: " + altoPantalla);

            listaResolucionesSoportadas = mCamera.getParameters().getSupportedPreviewSizes();

            Log.d("SALTO DE LINEA","-------------------------LISTADO OBTENIDO DE LAS RESOLUCIONES SOPORTADAS----------------------------");

            Collections.reverse(listaResolucionesSoportadas);
            Collections.reverse(listaResolucionesSoportadas);

            for(Camera.Size resolucionActual : listaResolucionesSoportadas)
            {
                Log.d("FUCK", "Res. Soportadas ---> " + resolucionActual.height + " x " + resolucionActual.width);
            }

            // The menu is capped at five entries, so 8 supported sizes give 5 menu items and 3
            // sizes give 3.
            int cantResolucionesSoportadas = listaResolucionesSoportadas.size();
            int cantResolucionesMenu = 0;
            int i = 0;

            if(cantResolucionesSoportadas > 5){

                cantResolucionesMenu = 5;
            }else{

                cantResolucionesMenu = cantResolucionesSoportadas;
            }

            arrayResolucionesSoportadas = new Camera.Size[cantResolucionesSoportadas];

            for(i = 0; i<cantResolucionesSoportadas; i++)
            {
                arrayResolucionesSoportadas[i] = listaResolucionesSoportadas.get(i);
            }

            // The areas are kept in a parallel array, so the sort below swaps each area and its
            // Size together and the two arrays stay aligned.
            int[] arrayAreasResolucionesSoportadas = new int[cantResolucionesSoportadas];

            for(i = 0; i<cantResolucionesSoportadas; i++)
            {
                arrayAreasResolucionesSoportadas[i] = (arrayResolucionesSoportadas[i].width) * (arrayResolucionesSoportadas[i].height);
            }

            Log.d("SALTO DE LINEA","-------------------------ARRAY LISTA DE RESOLUCIONES MENU----------------------------");

            int auxInt = 0;
            Camera.Size auxSize;

            // Ordenamiento burbuja por area, de menor a mayor
            for (i = 0; i < cantResolucionesSoportadas; ++i)
            {
                // Each outer pass moves the next largest area to the end, so the inner loop stops
                // before the i entries that are already in place; equal areas are never swapped.
                for (int j = 0; j < cantResolucionesSoportadas - i - 1; ++j)
                {
                    if (arrayAreasResolucionesSoportadas[j] > arrayAreasResolucionesSoportadas[j + 1])
                    {
                        auxInt = arrayAreasResolucionesSoportadas[j];
                        arrayAreasResolucionesSoportadas[j] = arrayAreasResolucionesSoportadas[j + 1];
                        arrayAreasResolucionesSoportadas[j + 1] = auxInt;
                        auxSize = arrayResolucionesSoportadas[j];
                        arrayResolucionesSoportadas[j] = arrayResolucionesSoportadas[j + 1];
                        arrayResolucionesSoportadas[j + 1] = auxSize;
                    }
                }
            }

            for(i = 0; i<cantResolucionesSoportadas; i++)
            {
                Log.d("RESOLUCIONES AREAS_SOP (CON/ORD): ", "" + arrayAreasResolucionesSoportadas[i]);
            }


            Camera.Size[] arrayResolucionesMenu = new Camera.Size[cantResolucionesMenu];

            for(i = 0; i<cantResolucionesMenu; i++)
            {
                // Takes the tail of the sorted array, which holds the largest sizes; with 8 sizes
                // and 5 menu items this copies indices 3 to 7.
                arrayResolucionesMenu[i] = arrayResolucionesSoportadas[(cantResolucionesSoportadas - cantResolucionesMenu) + i];
            }

            String[] itemsMenu = new String [cantResolucionesMenu];

            Log.d("SALTO DE LINEA","-------------------------RESOLUCIONES ACTIVAS DEL DIALOGO----------------------------");

            for(i = 0; i<cantResolucionesMenu; i++)
            {
                itemsMenu[i] = arrayResolucionesMenu[i].width + "x" + arrayResolucionesMenu[i].height;
                Log.d("FUCK", "RESOLUCIONES MENU---------->" + itemsMenu[i]);
            }

            // The last menu entry is the largest by area, so it sets the aspect ratio used for the
            // preview frame.
            altoMaximo = arrayResolucionesMenu[arrayResolucionesMenu.length - 1].height;
            anchoMaximo = arrayResolucionesMenu[arrayResolucionesMenu.length - 1].width;

            //Aspect Ratio

            nuevoAncho = anchoPantalla;
            // Camera sizes are landscape while the screen is portrait, so width and height are
            // swapped in the ratio; for 1280x720 on a 1080-pixel-wide screen this gives
            // 1280*1080/720 = 1920, and integer division truncates any fraction.
            nuevoAlto = (anchoMaximo * nuevoAncho) / altoMaximo;


            Log.d("RESOLUCION CAMBIADA","Width: " + nuevoAncho + " Height: " + nuevoAlto);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    new FrameLayout.LayoutParams(nuevoAncho, nuevoAlto));
            // Centers the frame, so a height larger than the screen is cropped equally at the top
            // and the bottom.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            preview.setLayoutParams(lp);

            preview.addView(mPreview);

            luz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    cambiarColorFondo();
                }
            });

            congelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    congelarPreview();
                }
            });

            cResolver = getContentResolver();
            window = getWindow();
            // A maximum of 255 matches the scale of the system brightness setting, so the progress
            // value can be stored in it directly.
            brillo.setMax(255);
            brillo.setKeyProgressIncrement(1);

            try {
                // If the setting cannot be read, brightness keeps its default of 0 and the slider
                // starts at 0.
                brightness = android.provider.Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            brillo.setProgress(brightness);

            brillo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Brightness is written only when the finger is lifted: once to the system setting
                // and once to this window as a fraction, so 128 becomes 128/255, about 0.50.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Set the system brightness using the brightness variable value
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);

                    // Get the current window attributes
                    WindowManager.LayoutParams layoutpars = window.getAttributes();

                    // Set the brightness of this window
                    layoutpars.screenBrightness = brightness / (float)255;

                    // Apply attribute changes to this window
                    window.setAttributes(layoutpars);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The stored value is clamped to at least 20 so the screen never goes fully
                    // dark, even though the slider itself can show a lower position.
                    if (progress <= 20) {
                        brightness = 20;
                    } else
                        brightness = progress;

                }
            });
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera; any exception is
     * swallowed and null is returned instead.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Returns the index of the first camera that faces the user, or -1 if none does; each call
     * queries every camera's info again.
     */
    public static int getFrontCameraId(){
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0 ; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1; // No front-facing camera found
    }

    /**
     * Stores the opened front camera in mCamera; if mCamera is still null afterwards, opening by
     * the same id is tried a second time.
     */
    void iniciarCamaraFrontal(){
        if(getFrontCameraId() == -1){
            Log.d("CAMARA", "NO HAY CAMARA FRONTAL");
        }else{
            mCamera = Camera.open(getFrontCameraId());
        }
        if(mCamera == null){

            mCamera = Camera.open(getFrontCameraId());
        }

    }

    /**
     * The switch has only a default branch, so the display rotation value does not change the
     * result. For a front camera, each call turns the preview a further 90 degrees and resets to 0
     * at 360, giving the sequence 90, 180, 270, 0, 90.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {

            default:
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){

                    orientacionActual = orientacionActual + 90;

                    Log.d("NUEVA ORIENTACION CAMARA: ", "" + orientacionActual);

                    if(orientacionActual >= 360){
                        Log.d("CAMARA DESDE 0: ", "" + orientacionActual);
                        orientacionActual = 0;
                    }

                    camera.setDisplayOrientation(orientacionActual);
                }
        }

    }

    /**
     * The frame's layout receives altoParam as its width and anchoParam as its height, matching
     * the portrait swap used in onCreate; the values are saved for ajustarResolucionesPreview to
     * apply to the camera.
     */
    public void establecerTamanoPreview(int anchoParam, int altoParam){

        Camera.Parameters mParams = mCamera.getParameters();

        mParams.setPreviewSize(anchoParam, altoParam);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                new FrameLayout.LayoutParams(altoParam, anchoParam));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        preview.setLayoutParams(lp);

        altoActualX = altoParam;
        anchoActualX = anchoParam;
    }

    /**
     * Reads bombillo before flipping it: when it was false the background turns white and the
     * frame appears, and when it was true the background turns black and the frame is hidden.
     */
    public void cambiarColorFondo(){

        if(bombillo){

            lLayout.setBackgroundColor(Color.BLACK);

        }else{

            lLayout.setBackgroundColor(Color.WHITE);

        }

        // The frame only changes when the menu's largest resolution equals the largest supported
        // size.
        if(altoMaximo == arrayResolucionesSoportadas[arrayResolucionesSoportadas.length - 1].height &&
                anchoMaximo == arrayResolucionesSoportadas[arrayResolucionesSoportadas.length - 1].width){


            if(bombillo){

                marcoMirror.setVisibility(View.GONE);
            }else{

                marcoMirror.setVisibility(View.VISIBLE);
            }

        }

        // The flip comes last, so both branches above act on the state from before this tap.
        bombillo = bombillo ? false : true;


    }

    /**
     * Each tap alternates between stopping and restarting the preview, based on
     * reiniciarVistaPrevia.
     */
    private void congelarPreview() {

        if (reiniciarVistaPrevia == false) {

            mCamera.stopPreview();
            reiniciarVistaPrevia = true;
        } else {

            if (reiniciarVistaPrevia == true) {

                mCamera.startPreview();

                reiniciarVistaPrevia = false;
            }
        }
    }

    @Override
    protected void onResume() {

        // The ad SDK is notified before the default resume handling runs.
        startAppAd.onResume();

        super.onResume();

        // Sin camara frontal solo se muestra el dialogo
        if(getFrontCameraId() == -1){
            return;
        }

        // Reopens the camera that onPause released; on the first start onCreate has already opened
        // it, so this is skipped.
        if(mCamera == null){
            mCamera = Camera.open(getFrontCameraId());

        }
        // onPause removed and cleared the preview view, so a new PreviewCamera is built around the
        // reopened camera and added back to the frame.
        if(mPreview == null){
            mPreview = new PreviewCamera(this, mCamera);
            preview.addView(mPreview);
        }

    }

    @Override
    protected void onPause() {

        startAppAd.onPause();

        super.onPause();

        // Releasing here frees the camera for other apps, and setting the fields to null is how
        // onResume knows to recreate them.
        if(mCamera != null){
            // release the camera immediately on pause event
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if(mPreview != null){
            preview.removeView(mPreview);
            mPreview = null;
        }

    }

    /**
     * Applies the size stored by establecerTamanoPreview to the camera; that method must be called
     * first, or the stored size is still 0x0.
     */
    public void ajustarResolucionesPreview(){

        Camera.Parameters mParams = mCamera.getParameters();

        mParams.setPreviewSize(anchoActualX, altoActualX);

        mCamera.setParameters(mParams);
    }

    @Override
    public void onBackPressed() {
        // The ad SDK gets the back event before the default handling closes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }
}
