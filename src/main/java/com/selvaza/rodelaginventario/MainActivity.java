/*
 * Main menu screen of the inventory app: it shows the stored user name and the branch passed in
 * the starting intent, and its buttons lead to creating an inventory, searching inventories and a
 * report of aliases. The buttons hand the work to static methods on LoginActivity. This class
 * exposes public static methods that post to the UI thread through the instance kept in MA and
 * fill dialogs held in static fields, so onCreate must have run before any of them is called. On
 * each resume a background task reads a remote version file. When it names a higher version,
 * DownloadManager fetches the new package, and the installer opens only if that archive's package
 * name and signatures match the installed app.
 */
package com.selvaza.rodelaginventario;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvaza.rodelaginventario.adapters.AliasAdapter;
import com.selvaza.rodelaginventario.adapters.InventAdapter;
import com.selvaza.rodelaginventario.classes.AliasClass;
import com.selvaza.rodelaginventario.classes.InventClass;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Views and dialogs are held in fields, and most of them are static, so the static dialog
     * builders can reach them without an instance; all are assigned in onCreate or when a dialog's
     * layout is inflated.
     */
    TextView mTvName, mTvSucursal, mTvVersion;
    Button mBtCreate, mBtSearch, mBtLogoff, mBtRepAlias;
    SharedPreferences sharedPreferences;
    static ArrayList<InventClass> invents;
    static ImageButton ivClear;
    static Dialog se, cr, quest, adQuest, RepAlias;
    static EditText mEtCCodigo, mEtCDescrip, mEtSCodigo;
    static Button mBtCCreate, mBtCCancel, mBtCancel, mBtReg, mBtDel, mBtSCancel, mBtSSearch, mBtYes, mBtNo;
    static ListView mLvSInvent, mLvReport;
    static InventAdapter inventAdapter;
    private static Context context;
    /**
     * Set in onCreate and used by every static method for runOnUiThread, startActivity and adapter
     * creation; calling those methods before onCreate fails on a null reference.
     */
    static MainActivity MA;
    static TextView mTvCLastCode, mTvQuest;
    static String lUid;
    /**
     * One shared intent to PrepareActivity; each confirmed selection overwrites the same extra
     * keys before it is started.
     */
    static Intent intPrep;
    /**
     * Shown before a LoginActivity lookup starts and dismissed by CrearInvent or
     * BuscarInventDialog when their dialog opens, so it stays up until one of them runs.
     */
    static ProgressDialog progressDialog;
    static InputMethodManager imm;
    // Registered while an update downloads, until its completion is handled or the screen ends.
    BroadcastReceiver onComplete;

    /**
     * Requested all together by verifyPermissions whenever the write or camera permission is
     * missing.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Request code that identifies this permission request in the result callback.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MA = this;
        // Private preferences file shared with the login screen; the keys read here are Lname and
        // Lusr, and logging off writes logIn.
        sharedPreferences = getSharedPreferences("com.selvaza.rodelaginventario", Context.MODE_PRIVATE);

        mTvVersion = findViewById(R.id.tvVer);
        mTvName = findViewById(R.id.txtUserName);
        mTvSucursal = findViewById(R.id.tvSucursal);
        mBtLogoff = findViewById(R.id.btCerrar);
        mBtCreate = findViewById(R.id.btCreate);
        mBtSearch = findViewById(R.id.btSearch);
        mBtRepAlias = findViewById(R.id.btReport);
        context = getApplicationContext();
        // Built once here; BuscarInventDialog adds the chosen inventory's extras to it before
        // starting it.
        intPrep = new Intent(context, PrepareActivity.class);
        // The dialogs are created once per activity and get their layout set again each time they
        // are opened, which re-inflates fresh views and listeners.
        cr = new Dialog(this);
        se = new Dialog(this, R.style.DialogTheme);
        quest = new Dialog(this);
        adQuest = new Dialog(this);
        progressDialog = new ProgressDialog(this);
        RepAlias = new Dialog(this, R.style.DialogTheme);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);




        try {
            mTvVersion.setText("1.0.28");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the intent has no extras, getExtras returns null and the call on it throws; the catch
        // keeps the screen running with the user name and lUid already set and the branch text
        // left blank.
        try {
            String lName = sharedPreferences.getString("Lname", "");
            mTvName.setText(lName);
            lUid = sharedPreferences.getString("Lusr", "");
            String sucursal = getIntent().getExtras().getString("sucursal");
            mTvSucursal.setText(sucursal);
        } catch (Exception e) {
            e.printStackTrace();
        }

// OnClick para Cerrar sesion
        mBtLogoff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Marks the session as logged out, then opens the login screen and finishes this
                // one so Back does not return to the menu.
                sharedPreferences.edit().putString("logIn", "out").apply();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

// Poner el codigo.
mBtCreate.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        progressDialog.setTitle("Buscando...");
        progressDialog.setMessage("Por favor espere");
        progressDialog.show();
        // The result of this lookup is not handled here; the progress dialog stays until
        // CrearInvent shows its dialog.
        LoginActivity.buscarCodigo();
    }
});

// Buscar inventario
mBtSearch.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        progressDialog.setTitle("Buscando...");
        progressDialog.setMessage("Por favor espere");
        progressDialog.show();
        // Argument 0 here versus 1 from the search field's text watcher; the progress dialog stays
        // until BuscarInventDialog shows its dialog.
        LoginActivity.Top10Invent(0);
    }
});

// Reporte Alias
mBtRepAlias.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        ReporteAlias();
    }
});



        // Runs on every creation of the screen, so a denied permission is asked for again the next
        // time the activity is created.
        verifyPermissions(this);

    }

// Funcion que construye el dialog de la creacion de inventario
    public static void CrearInvent(final String codigo){
        MA.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                cr.setCancelable(false);
                cr.setContentView(R.layout.create_inventory);

                mBtCCancel = cr.findViewById(R.id.btICancel);
                mBtCCreate = cr.findViewById(R.id.btICreate);

                mEtCCodigo = cr.findViewById(R.id.etICodigo);
                mEtCDescrip = cr.findViewById(R.id.etIDescrip);

                mTvCLastCode = cr.findViewById(R.id.tvLastCode);
                mTvCLastCode.setText(codigo);


                // Proposes the next code by adding one and left-padding with zeros to seven
                // characters, for example 0000123 parses to 123, becomes 124, then 0000000124 and
                // finally 0000124. An empty or non-numeric code, or one too large for an int,
                // leaves the code field blank, because the parse exception is swallowed.
                if (TextUtils.isDigitsOnly(codigo)){
                    try {
                        Integer numeros = Integer.parseInt(codigo);
                        numeros = numeros + 1;
                        String nuevoCodigo  = "0000000" + numeros;
                        nuevoCodigo = nuevoCodigo.substring(nuevoCodigo.length() - 7);
                        mEtCCodigo.setText(nuevoCodigo);
                        mEtCDescrip.requestFocus();
                    } catch (Exception err){
                    }
                }

                mBtCCreate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Both fields are checked before returning so each empty one shows its own
                        // error at the same time; only when both are filled is the creation passed
                        // to LoginActivity.
                        Boolean incompleto  = false;
                        String cod = mEtCCodigo.getText().toString();
                        String des = mEtCDescrip.getText().toString();

                        if (TextUtils.isEmpty(cod)){
                            mEtCCodigo.setError("Obligatorio");
                            incompleto  = true;
                        } else {
                            mEtCCodigo.setError(null);
                        }
                        if (TextUtils.isEmpty(des)){
                            mEtCDescrip.setError("Obligatorio");
                            incompleto = true;
                        } else {
                            mEtCDescrip.setError(null);
                        }
                        if (incompleto){
                            return;
                        } else {
                            // The dialog is not dismissed here, so it stays open until something
                            // else closes it or Cancel is pressed.
                            LoginActivity.CrearInvent(cod , des);
                        }
                    }
                });

                mBtCCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cr.dismiss();
                    }
                });


                // Closes the progress dialog opened by the Create button, then shows the form.
                progressDialog.dismiss();
                cr.show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume, not only at start; updateApp ignores repeat
        // answers while a download is pending.
        checkNewVer();
    }

//Dialog Search Inventory
public static void BuscarInventDialog(final ArrayList<InventClass> aInvents){
    MA.runOnUiThread(new Runnable() {
        @Override
        public void run() {


            se.setCancelable(false);
            se.setContentView(R.layout.search_inventory);

            mBtSCancel = se.findViewById(R.id.btSCancel);
            mBtSSearch = se.findViewById(R.id.btSSearch);

            mEtSCodigo = se.findViewById(R.id.etSCodigo);

            mLvSInvent = se.findViewById(R.id.lvSInvents);

            ivClear = se.findViewById(R.id.ivClear);



            // An empty list sets no adapter, and because the layout was just re-inflated the list
            // starts empty instead of showing old rows.
            if (aInvents.size() > 0){
                inventAdapter = new InventAdapter(MainActivity.MA, R.layout.search_layout, aInvents);
                mLvSInvent.setAdapter(inventAdapter);
            }

            mEtSCodigo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String codigo = mEtSCodigo.getText().toString();
                    // Clearing the search field reloads the default list through Top10Invent with
                    // 1; typing text starts no search until the Search button is pressed.
                    if (TextUtils.isEmpty(codigo)){
                        LoginActivity.Top10Invent(1);
                    }
                }
            });

            mLvSInvent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    quest.setCancelable(false);
                    quest.setContentView(R.layout.quest);

                    mBtYes = quest.findViewById(R.id.btYes);
                    mBtNo = quest.findViewById(R.id.btNo);
                    mTvQuest = quest.findViewById(R.id.tvQuest);

                    // The row's values are read back from the texts in its view, so they are
                    // exactly what InventAdapter displayed.
                    TextView mTvId = view.findViewById(R.id.tvSID);
                    TextView mTvCode = view.findViewById(R.id.tvSCod);
                    TextView mTvDesc = view.findViewById(R.id.tvSDescrip);
                    TextView mTvQuant = view.findViewById(R.id.tvSQuant);
                    TextView mTvDateCr = view.findViewById(R.id.tvSCrTime);
                    TextView mTvDateUp = view.findViewById(R.id.tvSUpTime);

                    final String id = mTvId.getText().toString();
                    final String codigo = mTvCode.getText().toString();
                    final String desc = mTvDesc.getText().toString();
                    final String quant = mTvQuant.getText().toString();
                    final String datecr = mTvDateCr.getText().toString();
                    final String dateup  = mTvDateUp.getText().toString();

                    mTvQuest.setText("¿Desea ingresar al inventario: " + codigo + " - " + desc + " ?");

                    mBtYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intPrep.putExtra("iCode", codigo);
                            intPrep.putExtra("iDes", desc);
                            intPrep.putExtra("iID", id);
                            intPrep.putExtra("iQuant", quant);
                            intPrep.putExtra("iDateUp", dateup);
                            MA.startActivity(intPrep);
                            quest.dismiss();
                            se.dismiss();
                        }
                    });

                    mBtNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quest.dismiss();
                        }
                    });

                    quest.show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

// Buscar dentro de inventario
            mBtSSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String busqueda = mEtSCodigo.getText().toString();
                    // An empty query shows an error on the field instead of searching; a valid one
                    // also hides the keyboard.
                    if (!TextUtils.isEmpty(busqueda)){
                        mEtSCodigo.setError(null);
                        LoginActivity.SearchInvent(busqueda);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else {
                        mEtSCodigo.setError("Ingrese un criterio de busqueda");
                    }
                }
            });
// Cancel
            mBtSCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    se.dismiss();
                }
            });

            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEtSCodigo.setText("");
                    mEtSCodigo.requestFocus();
                }
            });



            progressDialog.dismiss();
            se.show();
        }
    });
}

    /**
     * Replaces the search dialog's list with a new adapter; mLvSInvent must already come from
     * BuscarInventDialog, otherwise it is null.
     */
    public static void ListarInvents(final ArrayList<InventClass> aInvents){
        MA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inventAdapter = new InventAdapter(MainActivity.MA, R.layout.search_layout, aInvents);
                mLvSInvent.setAdapter(inventAdapter);
            }
        });

    }

//detener dialogos en onDestroy
@Override
protected void onDestroy() {
    // Closes any dialog still on screen before the activity goes away; ProgressDialog is a Dialog,
    // so it fits in the same loop.
    for (Dialog shown : new Dialog[]{cr, se, quest, adQuest, RepAlias, progressDialog}){
        if (shown.isShowing()){
            shown.dismiss();
        }
    }
    // A download still running is no longer installed from this screen.
    if (onComplete != null){
        unregisterReceiver(onComplete);
    }

    super.onDestroy();
}




// Dialogo para ver reporte de alias, es llamado desde el OnClick de mBtRepAlias
private static void ReporteAlias(){
    // Shows the alias report dialog first and then asks LoginActivity for the data; ListaAlias
    // fills the list later, on the UI thread.
    RepAlias.setCancelable(false);
    RepAlias.setContentView(R.layout.reporte_alias);

    Button mBtRBack = RepAlias.findViewById(R.id.btRBack);
    mLvReport = RepAlias.findViewById(R.id.lvAlias);

    mLvReport.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            TextView mTvRAlias = view.findViewById(R.id.tvAAlias);
            TextView mTvRID = view.findViewById(R.id.tvAItemID);
            TextView mTvRCod = view.findViewById(R.id.tvACod);

            final String alias = mTvRAlias.getText().toString();
            final String sID = mTvRID.getText().toString();
            final String sCod = mTvRCod.getText().toString();

            // Each long press rebuilds the choice dialog and binds its buttons to the alias and
            // item id of the row that was pressed.
            adQuest.setCancelable(false);
            adQuest.setContentView(R.layout.quest_advanced);

             mTvQuest = adQuest.findViewById(R.id.tvQuest);
             mBtDel = adQuest.findViewById(R.id.btDel);
             mBtReg = adQuest.findViewById(R.id.btReg);
             mBtCancel = adQuest.findViewById(R.id.btCancel);

            mTvQuest.setText("¿Desea asociar este alias " + alias + " a este producto " + sCod + " ?");

            mBtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adQuest.dismiss();
                }
            });

            mBtReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice dialog stays open; Resultados closes it.
                    LoginActivity.RegistrarAlias(alias, sID);
                }
            });

            mBtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks a second confirmation in the quest dialog on top of the choice
                    // dialog; Resultados closes both.
                    quest.setCancelable(false);
                    quest.setContentView(R.layout.quest);

                    mTvQuest = quest.findViewById(R.id.tvQuest);
                    mBtYes = quest.findViewById(R.id.btYes);
                    mBtNo = quest.findViewById(R.id.btNo);

                    mTvQuest.setText("¿Seguro que desea eliminar este Alias: " + alias + " ?");

                    mBtYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.deleteAlias(sID , alias);
                        }
                    });

                    mBtNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quest.dismiss();
                        }
                    });

                    quest.show();
                }
            });


            adQuest.show();
            return false;
        }
    });

    mBtRBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RepAlias.dismiss();
        }
    });

    RepAlias.show();

    LoginActivity.MostrarAlias();


}


    // Rellenar el listview del Dialog de Alias
public static void ListaAlias(final ArrayList<AliasClass> aAlias){
    // Fills the alias report list; mLvReport exists only once ReporteAlias has inflated its
    // dialog.
    MA.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            AliasAdapter aliasAdapter = new AliasAdapter(MainActivity.MA, R.layout.alias_details, aAlias);
            mLvReport.setAdapter(aliasAdapter);
        }
    });
}


/**
 * Handles an alias operation's result code by closing both confirmation dialogs, showing a message
 * and reloading the alias list. Codes 0 and 1 are a registration that succeeded or failed, and 2
 * and 3 a deletion that succeeded or failed. Any other value shows no message but still reloads.
 */
public static void Resultados(final Integer iErr){
    MA.runOnUiThread(new Runnable() {
        @Override
        public void run() {

            if (adQuest.isShowing()){
               adQuest.dismiss();
            }
            if (quest.isShowing()){
                quest.dismiss();
            }

            if (iErr.equals(0)){
                Toast.makeText(MA, "Se registro el Alias", Toast.LENGTH_LONG).show();

                // On a registration that succeeded, the list is emptied with an empty adapter
                // first, so it shows no rows until MostrarAlias below fills it again.
                ArrayList<AliasClass> aClear = new ArrayList<>();
                aClear.clear();
                mLvReport.setAdapter(null);

                AliasAdapter aliasAdapter = new AliasAdapter(MainActivity.MA, R.layout.alias_details, aClear);
                mLvReport.setAdapter(aliasAdapter);

            } else if (iErr.equals(1)){
                Toast.makeText(MA, "Error al registrar el Alias, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            } else if (iErr.equals(2)){
                Toast.makeText(MA, "Se ha eliminado el alias satisfactoriamente", Toast.LENGTH_LONG).show();
            } else if (iErr.equals(3)){
                Toast.makeText(MA, "Error al eliminar el Alias, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
            LoginActivity.MostrarAlias();
        }
    });
}


    // Verificar si hay una nueva version
    private void checkNewVer() {

        DownloadTask task = new DownloadTask();

        // The task reads the version in the background and onPostExecute handles the answer on
        // the UI thread, so the screen does not wait for the network.
        task.execute("https://updates.example/app/version.txt");
    }

    // Metodo de actualizacion de aplicacion.
    private void updateApp(String appName) {

        // An update that is still downloading is not asked for again, and a screen that is
        // already closing when the version answer comes starts none.
        if (onComplete != null || isFinishing()){
            return;
        }

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = "AcmeInventario.apk";
        destination = destination + fileName;
        // The same file URI is the download destination and the data of the install intent.
        final Uri uri = Uri.parse("file://" + destination);


        //Delete update file if exists
        File file = new File(destination);
        // Removes any earlier archive at this path so the signature check and install read the new
        // download.
        if (file.exists())
            file.delete();

        String url = "https://updates.example/app/" + appName;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Descargando Acme Inventario...");
        request.setTitle(getString(R.string.app_name));

        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is used later to ask DownloadManager for the downloaded
        // file's MIME type.
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        final String archivePath = destination;
        // On completion the archive at this path is checked before anything is installed. On a
        // mismatch the receiver unregisters itself and clears the field, so a later resume can try
        // again. Otherwise it opens the installer, unregisters, clears the field and finishes the
        // activity.
        onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                if (!isSignedAsThisApp(archivePath)) {
                    Log.e("Update", "El archivo descargado no corresponde a esta aplicacion");
                    unregisterReceiver(this);
                    onComplete = null;
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri,
                        manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(install);
                unregisterReceiver(this);
                onComplete = null;
                finish();
            }
        };
        //register receiver for when .apk download is complete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // Comprueba que el apk descargado es de este paquete y esta firmado con el mismo certificado
    private boolean isSignedAsThisApp(String archivePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Only the write and camera permissions are checked, but when either is missing all three in
     * PERMISSIONS are requested at once; the answer arrives later through the activity's
     * permission callback.
     */
    public static void verifyPermissions(Activity activity) {
        // Check if we have write and camera permissions
        int permissionS = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionP = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionS != PackageManager.PERMISSION_GRANTED || permissionP != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    REQUEST_PERMISSIONS
            );
        }
    }



    /**
     * Inner, non-static task, so onPostExecute can call updateApp on the activity that started it.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String result = "";

                URL url = new URL(urls[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = urlConnection.getInputStream();

                InputStreamReader reader = new InputStreamReader(in);

                int data = reader.read();

                while(data != -1){
                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }
                reader.close();
                urlConnection.disconnect();

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return "Failed";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String[] datos;
                Integer updateCode;
                String    updateName;
                // The version of this build, compared with the server's code; an update starts
                // only when the server sends a strictly larger number, so 9 or lower does nothing.
                Integer currentCode = 9;
                Log.e("BuildConfig", String.valueOf(currentCode));
                Log.e("Contents Of URL", result);
                // The expected body is "<versionCode> <apkName>" separated by a space, for example
                // "10 app.apk". A body of "Failed" has no second token and its first token is not
                // a number. A "Failed" body and any malformed body both throw into the catch
                // below, so no update starts.
                datos = result.split(" ");
                updateCode  = Integer.valueOf(datos[0]);
                // A body with only one token throws here before any comparison, so no update
                // starts.
                updateName = datos[1];

                if (currentCode < updateCode){
                    updateApp(updateName);
                    Log.e("Update","Ejecutandose");
                }

                Log.e("CodeVer", datos[0]);
                Log.e("AppName", datos[1]);

            } catch(Exception e) {
                e.printStackTrace();

            }
        }
    }


}
