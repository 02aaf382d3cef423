/*
 * Runs the login screen and also serves as the static data layer for the inventory screens. On
 * start it loads connection settings from shared preferences into static fields and asks for
 * configuration when no server is set. It then logs a cashier in by number against the store
 * database and opens MainActivity. Each static method starts its own background thread and reopens
 * the store connection `connect`, and where needed the HQ connection `HQconnect`, if either is
 * null or closed. It then runs its queries and passes the results to static callbacks on
 * MainActivity or PrepareActivity. Those methods read the static credential fields, so
 * validateConfig must have run first, which onCreate does.
 */
package com.selvaza.rodelaginventario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvaza.rodelaginventario.adapters.StoreAdapter;
import com.selvaza.rodelaginventario.classes.AliasClass;
import com.selvaza.rodelaginventario.classes.InventClass;
import com.selvaza.rodelaginventario.classes.InventEntryClass;
import com.selvaza.rodelaginventario.classes.MoveClass;
import com.selvaza.rodelaginventario.classes.ProdClass;
import com.selvaza.rodelaginventario.classes.StoreClass;
import com.selvaza.rodelaginventario.helpers.SQLConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    TextView mTvVersion;
    ImageView mIvConfig;
    TextView mTvSucursal;
    EditText mEtUser;
    EditText mEtPass;
    Button mBtLogin;
    Button mBtStore;

    Button mBtCancel;
    Button mBtOK;

    /**
     * Shared store-database connection. Every static method reopens it lazily with the `str*`
     * settings when it is null or closed, so callers never open it themselves.
     */
    public static Connection connect;
    /**
     * Shared HQ-database connection, used for the store list and the temporary alias tables. Most
     * users reopen it lazily, but AddItemWithQuant, RegistrarAlias and deleteAlias use it as it
     * stands.
     */
    public static Connection HQconnect;
    ProgressDialog dialog;
    /**
     * Application context, kept so the static `intPrep` can be built without holding a view.
     */
    private static Context context;
    /**
     * The running instance, set in onCreate. The static methods use it to post work to the UI
     * thread and to start PrepareActivity from a worker thread.
     */
    static  LoginActivity LA;

    /**
     * Store connection settings. validateConfig copies them from the `db*` preference keys, and
     * every lazy reconnect reads them.
     */
    static String strDes;
    static String strServ;
    static String strInst;
    static String strUser;
    static String strPass;
    static String strDB;
    static String strPort;
    /**
     * ID of the chosen store, read from the "StoreID" preference. AddItemWithQuant writes "0" into
     * it before saving a temporary alias when it is empty.
     */
    static  String sStoreID;
    /**
     * HQ connection settings, copied by validateConfig from the `HQ*` preference keys.
     */
    static String strHQServ;
    static String strHQUser;
    static String strHQPass;
    static String strHQDB;
    static String strHQPort;



    /**
     * Private preferences file. It holds the connection settings, the chosen store and the last
     * login user and state.
     */
    SharedPreferences sharedPreferences;

    Dialog passDialog;
    Dialog warnDialog;

    Button mBtWOk;
    Button mBtWCancel;

    /**
     * Store picker dialog. StoreChange rebuilds its content each time it is shown.
     */
    Dialog store;
    Button mBtSBack;
    ListView mLvStores;
    /**
     * Store list built by StoreLookup on a worker thread and read by StoreChange on the UI thread.
     * Entry 0 is always the default store taken from the `z*` preferences.
     */
    ArrayList<StoreClass> aStores;

    static SQLConnection sqlConnection;
    static SQLConnection HQConnection;

    /**
     * One intent reused for every inventory opened by CrearInvent. Each call overwrites its extras
     * before starting PrepareActivity.
     */
    static Intent intPrep;
    /**
     * Last login state ("in" or "out") and last user number, read from preferences in onCreate to
     * prefill the user field.
     */
    String strLogin;
    String strLUsr;
    String strLPass;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The preferences must be loaded before validateConfig and the login prefill below, since
        // both read from them.
        sharedPreferences = getSharedPreferences("com.selvaza.rodelaginventario", Context.MODE_PRIVATE);
        // Published statically before any click handler can run, so the static methods always see
        // this instance.
        LA = LoginActivity.this;
        context = getApplicationContext();

        // Built once here. CrearInvent only adds extras and starts it.
        intPrep = new Intent(context, PrepareActivity.class);
        // Cleared so a value left from an earlier instance is not used before validateConfig
        // reloads it.
        sStoreID = "";

        mTvVersion = findViewById(R.id.txtVersion);
        mIvConfig = findViewById(R.id.ivConfig);
        mTvSucursal = findViewById(R.id.txtSucursal);
        mBtLogin = findViewById(R.id.btLogIn);
        mBtStore = findViewById(R.id.btStore);
        mEtUser = findViewById(R.id.etUser);


        passDialog = new Dialog(this);
        warnDialog = new Dialog(this);
        store = new Dialog(this);
        dialog = new ProgressDialog(this);

        // Two separate helpers: one opens the store database with an instance name, the other
        // opens HQ without one.
        sqlConnection = new SQLConnection();
        HQConnection = new SQLConnection();

        aStores = new ArrayList<>();

        try{
            // The version label is fixed text, not read from the package.
            mTvVersion.setText("1.0.28");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Loads all connection fields and sets the branch label. If no server is stored it opens
        // the warning dialog right away.
        validateConfig();

        try {

            // Read failures are ignored, which leaves the fields null. The TextUtils.isEmpty check
            // below treats null and "" the same.
            strLogin = sharedPreferences.getString("logIn", "");
            strLUsr = sharedPreferences.getString("Lusr", "");


        }
        catch (Exception ex)
        {
        }

        // Both states prefill the user field with the last user number. Any other stored value
        // leaves it blank.
        if (!TextUtils.isEmpty(strLogin) && !TextUtils.isEmpty(strLUsr)) {

            if (strLogin.equals("in")) {
                mEtUser.setText(strLUsr);
            }
            else if (strLogin.equals("out")) {
                mEtUser.setText(strLUsr);
            }
        }

        mBtLogin.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginTry();
            }
        });

        mIvConfig.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                config();
            }
        });



        // Settings are reloaded first so StoreLookup connects to HQ with the current HQ
        // preferences.
        mBtStore.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateConfig();
                StoreLookup();
            }
        });
    }

    /**
     * Validates the form, shows a spinner the user cannot cancel, then opens both connections and
     * calls logIn on a worker thread. logIn dismisses the spinner on every path.
     */
    private void loginTry() {

        // Validate form
        if (!validarDatos()) {
            return;
        }


        dialog.setTitle("Conectandose...");
        dialog.setMessage("Espere unos segundos mientras contactamos al servidor");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        // Connection and query work must run off the main thread, because Android forbids network
        // access there.
        Thread mThread = new Thread(){
            @Override
            public void run() {
                connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                // HQ is opened at login as well, so later store and alias lookups usually find it
                // open.
                HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                logIn(mEtUser.getText().toString());
            }
        };

        mThread.start();
    }

    /**
     * Looks up the cashier whose Number equals the typed text; the row with Number '1' is always
     * excluded. With at least one match the user is recorded in preferences and MainActivity
     * starts with the branch label. Otherwise a toast shows "Usuario incorrecto". Any exception
     * shows the connection-error toast instead.
     */
    private void logIn(String username){
        PreparedStatement preparedStatement; ResultSet resultSet;
        String strName = null;
        String strID = null;
        String strErr = null;
        try {
            // Reconnects again only if the attempt made by loginTry failed or the connection
            // closed since.
            if (connect == null) {
                connect = sqlConnection.ConnectionHelper(strUser, strPass, strDB, strServ, strInst, strPort);
            } else if (connect.isClosed()) {
                connect = sqlConnection.ConnectionHelper(strUser, strPass, strDB, strServ, strInst, strPort);
            }

            preparedStatement = connect.prepareStatement("select ID, Number, Name From Cashier where Number = ? and Number <> '1'");
            preparedStatement.setString(1, username);
            resultSet = preparedStatement.executeQuery();
            // If several rows match, the last one wins for both name and ID.
            while (resultSet.next()) {
                strName = resultSet.getString(3);
                strID = resultSet.getString(1);
            }

            // An empty or null Name is treated the same as no match.
            if (!TextUtils.isEmpty(strName)) {
                // Each key is written with its own apply. Together they record the logged-in
                // cashier's number, name and ID.
                sharedPreferences.edit().putString("logIn", "in").apply();
                sharedPreferences.edit().putString("Lusr", mEtUser.getText().toString()).apply();
                sharedPreferences.edit().putString("Lname", strName).apply();
                sharedPreferences.edit().putString("Lid", strID).apply();

                // The label holds "Sucursal: " plus the store name set by validateConfig. It is
                // passed on unchanged.
                String sucursal = mTvSucursal.getText().toString();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("sucursal", sucursal);
                startActivity(intent);

            }else {
                strErr = "Usuario incorrecto";
            }
            // The spinner is dismissed on success too, so it does not stay up when the user
            // returns to this screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        catch (Exception e){
            strErr = "Error al conectar, vuelva a intentarlo";
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }

        // strErr stays null on success, so no toast appears in that case.
        if (!TextUtils.isEmpty(strErr)) {
            showToast(strErr);
        }
    }

    /**
     * Posts the toast to the UI thread, because logIn calls this from a worker thread.
     */
    public void showToast(final String toast){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(LoginActivity.this,toast, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Builds the store list on a worker thread and then opens the picker. The first entry is the
     * default store from the `z*` preferences, with ID "0". The HQ `lista_tiendas` rows follow,
     * sorted by name. On any exception only a stack trace is printed and no picker appears.
     */
    private void StoreLookup(){

        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st; ResultSet resultSet;
                try {

                    String id, nombre, ipAddr, puerto, dbName;
                    if (HQconnect == null){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }
                    else if (HQconnect.isClosed()){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }

                    // Cleared on every lookup so repeated presses do not stack entries.
                    aStores.clear();

                    nombre = sharedPreferences.getString("zDes", "");
                    ipAddr = sharedPreferences.getString("zServ", "");
                    dbName = sharedPreferences.getString("zDB", "");
                    puerto = sharedPreferences.getString("zPort", "");
                    // ID "0" marks the default entry. MostrarAlias later shows stores with ID "0"
                    // as "Default".
                    id = "0";

                    aStores.add(new StoreClass(nombre, ipAddr, puerto, dbName, id));

                    st = HQconnect.createStatement();
                    resultSet = st.executeQuery("Select id, name, ipaddr, port, dbname from lista_tiendas Order by name");



                    while (resultSet.next()) {
                        id = resultSet.getString(1);
                        nombre = resultSet.getString(2);
                        ipAddr = resultSet.getString(3);
                        puerto = resultSet.getString(4);
                        dbName = resultSet.getString(5);



                        aStores.add(new StoreClass(nombre, ipAddr, puerto, dbName, id));

                    }
                    resultSet.close();

                    // Called only after the list is complete, since StoreChange hands the same
                    // list to the adapter.
                    StoreChange();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

    }

    /**
     * Shows the store picker on the UI thread through LA. Picking a row stores that store's
     * description, server, database, port and ID under the `db*` keys and "StoreID".
     * validateConfig then reloads them, so the next connection attempt uses that store. The
     * instance name, user and password keys are left as they were.
     */
    private void StoreChange() {

        LA.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The list always holds at least the default entry when this runs, so the dialog
                // is shown.
                if (aStores.size() > 0){

                    store.setCancelable(false);
                    store.setContentView(R.layout.store_list);
                    mBtSBack = store.findViewById(R.id.btSBack);
                    mLvStores = store.findViewById(R.id.lvStores);

                    // The adapter fills each row's text views. The click handler reads the chosen
                    // values back from those views, not from aStores.
                    StoreAdapter storeAdapter = new StoreAdapter(LA, R.layout.store_details, aStores);

                    mLvStores.setAdapter(storeAdapter);

                    mLvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                TextView mTvName = view.findViewById(R.id.tvSName);
                                TextView mTvIpaddr = view.findViewById(R.id.tvSIP);
                                TextView mTvPort = view.findViewById(R.id.tvSPort);
                                TextView mTvDbName = view.findViewById(R.id.tvSDBName);
                                TextView mTvID = view.findViewById(R.id.tvSID);


                                String name = mTvName.getText().toString();
                                String ipAddr = mTvIpaddr.getText().toString();
                                String port = mTvPort.getText().toString();
                                String dbName = mTvDbName.getText().toString();
                                String sID = mTvID.getText().toString();

                                sharedPreferences.edit().putString("dbDes", name).apply();
                                sharedPreferences.edit().putString("dbServ", ipAddr).apply();
                                sharedPreferences.edit().putString("dbDB", dbName).apply();
                                sharedPreferences.edit().putString("dbPort", port).apply();
                                sharedPreferences.edit().putString("StoreID", sID).apply();

                                // Reloads the static fields so the branch label and later
                                // reconnects use the chosen store. The open `connect` is not
                                // closed here, so it is replaced only once it is null or closed.
                                validateConfig();
                                store.dismiss();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }
                    });

                    mBtSBack.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            store.dismiss();
                        }
                    });
                    store.show();
                }

            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from ConfigActivity, so edited settings take effect without restarting.
        // An empty server opens the warning again.
        validateConfig();
    }

    /**
     * Asks for a password before opening ConfigActivity. The entry must equal the fixed literal
     * below. A wrong entry clears the field and leaves the dialog open. Cancel clears it, reloads
     * settings and closes.
     */
    private void config() {

        passDialog.setContentView(R.layout.password);
        passDialog.setCancelable(false);
        passDialog.setTitle("Introducir Contraseña");
        mBtOK = passDialog.findViewById(R.id.btPOk);
        mBtCancel = passDialog.findViewById(R.id.btWCancel);
        mEtPass = passDialog.findViewById(R.id.etPass);

        mBtOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mEtPass.getText().toString().equals("4321")){
                    Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
                    startActivity(intent);
                    passDialog.dismiss();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Error de contraseña", Toast.LENGTH_SHORT).show();
                    mEtPass.setText("");
                }

            }
        });

        mBtCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPass.setText("");
                // Reloading after cancel reopens the warning if no server has been configured yet.
                validateConfig();
                passDialog.dismiss();
            }
        });
        passDialog.show();
    }

    /**
     * Copies every connection setting from preferences into the static fields. A missing key reads
     * as "". An empty store server opens the warning dialog; otherwise the label shows "Sucursal:
     * " plus the store description. HQ settings are loaded on either path.
     */
    private void validateConfig(){

        try {
            strDes = sharedPreferences.getString("dbDes", "");
            strServ = sharedPreferences.getString("dbServ", "");
            strInst = sharedPreferences.getString("dbInst", "");
            strUser = sharedPreferences.getString("dbUser", "");
            strPass = sharedPreferences.getString("dbPass", "");
            strDB = sharedPreferences.getString("dbDB", "");
            strPort = sharedPreferences.getString("dbPort", "");
            sStoreID = sharedPreferences.getString("StoreID", "");

        }catch (Exception ex){

        }

        // Only the server decides whether configuration is missing. An empty database or port
        // still lets the login attempt go ahead.
        if (TextUtils.isEmpty(strServ)){
            warning();
        }

        else mTvSucursal.setText("Sucursal: " + strDes);

        try {

            strHQServ = sharedPreferences.getString("HQServ", "");
            strHQUser = sharedPreferences.getString("HQUser", "");
            strHQPass = sharedPreferences.getString("HQPass", "");
            strHQDB = sharedPreferences.getString("HQDB", "");
            strHQPort = sharedPreferences.getString("HQPort", "");
        } catch (Exception e) {
        }
    }

    /**
     * Only checks that the user field is not empty. An empty field gets an inline "Obligatorio"
     * error and stops loginTry; a filled field clears any earlier error.
     */
    private boolean validarDatos() {
        boolean valid = true;

        String usuario = mEtUser.getText().toString();
        if (TextUtils.isEmpty(usuario)) {
            mEtUser.setError("Obligatorio");
            valid = false;
        } else {
            mEtUser.setError(null);
        }

        return valid;
    }

    /**
     * Warns that no configuration exists. OK goes on to the password dialog for ConfigActivity;
     * cancel just closes. The dialog is rebuilt on each call, so every validateConfig that finds
     * no server shows it again.
     */
    private void warning() {

        warnDialog.setTitle("No config");
        warnDialog.setCancelable(false);
        warnDialog.setContentView(R.layout.warning);
        mBtWOk = warnDialog.findViewById(R.id.btWOk);
        mBtWCancel = warnDialog.findViewById(R.id.btWCancel);
        mBtWOk.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                config();
                warnDialog.dismiss();
            }
        });
        mBtWCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                warnDialog.dismiss();
            }
        });
        warnDialog.show();
    }


    /**
     * Finds the code of the most recent physical inventory, by highest ID, and passes it to
     * MainActivity.CrearInvent. With no rows, or an empty code, "sin codigo" is passed instead.
     */
    public static void buscarCodigo(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st; ResultSet resultSet;
                try {
                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    String codigo = "";

                    st = connect.createStatement();
                    resultSet = st.executeQuery("select TOP 1 Code From PhysicalInventory Order By ID DESC");

                    // TOP 1 gives at most one row, so the loop runs zero or one time.
                    while (resultSet.next()) {

                        codigo = resultSet.getString(1);


                    }
                    resultSet.close();
                    if (TextUtils.isEmpty(codigo)){
                        codigo = "sin codigo";
                    }

                    MainActivity.CrearInvent(codigo);
                }

                catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Inserts a new physical inventory with status '0' and the current local time as OpenTime. It
     * then takes the highest ID as the new record and starts PrepareActivity with its code,
     * description, ID and a count of "0". Failures only print a stack trace, so PrepareActivity
     * does not open and MainActivity's dialog stays up.
     */
    public static void CrearInvent(final String codigo, final String descrip) {

        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; Statement st; ResultSet resultSet;
                try {
                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    // Formats the device's local time, for example "2020-03-05 14:07:09", and puts
                    // it into the SQL text as a literal.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    String ID = "";
                    preparedStatement = connect.prepareStatement("insert into [PhysicalInventory] (Code, Description, Status, OpenTime) values (?,?,'0','" + date + "')");
                    preparedStatement.setString(1, codigo);
                    preparedStatement.setString(2, descrip);
                    preparedStatement.executeUpdate();

                    st = connect.createStatement();
                    // Assumes the row just inserted has the highest ID. An insert from another
                    // client in between would return that client's ID.
                    resultSet = st.executeQuery("select TOP 1 ID From PhysicalInventory Order By ID DESC");
                    while (resultSet.next()) {

                        ID = resultSet.getString(1);

                    }
                    resultSet.close();

                    intPrep.putExtra("iCode", codigo);
                    intPrep.putExtra("iDes", descrip);
                    intPrep.putExtra("iID", ID);
                    intPrep.putExtra("iQuant", "0");

                    // Started from the worker thread through the saved activity instance.
                    // MainActivity's dialog `cr` is dismissed only after the start call.
                    LA.startActivity(intPrep);
                    MainActivity.cr.dismiss();


                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        thread.start();

    }


    /**
     * Loads up to ten inventories with status below 2, newest first, and counts each one's entries
     * with one extra query per row. Type 0 sends the list to MainActivity.BuscarInventDialog and
     * type 1 to MainActivity.ListarInvents. Any other type builds the list and drops it.
     */
    public static void Top10Invent(final Integer type){

        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st, st2; ResultSet resultSet, resultSet2;
                try{
                    String id, codigo, desc, datecr, dateup, quant;

                    ArrayList<InventClass> invents = new ArrayList<>();



                    quant = "0";

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    st = connect.createStatement();

                    // Status 2 is what CerrarInvent sets, so closed inventories never appear here.
                    resultSet = st.executeQuery("select TOP 10 ID, Code, Description, OpenTime, LastRefresh, status From PhysicalInventory where status < 2 Order By ID DESC");

                    while (resultSet.next()) {

                        id = resultSet.getString(1);
                        codigo = resultSet.getString(2);
                        desc = resultSet.getString(3);
                        datecr = resultSet.getString(4);
                        dateup = resultSet.getString(5);
                        st2 = connect.createStatement();
                        // Count(*) always returns exactly one row, so `quant` is set again for
                        // every inventory.
                        resultSet2 = st2.executeQuery("select Count(*) From PhysicalInventoryEntry where PhysicalInventoryID = '" + id + "'");

                        while (resultSet2.next()) {

                            quant = String.valueOf(resultSet2.getInt(1));
                        }
                        resultSet2.close();
                        st2.close();

                        invents.add(new InventClass(id,codigo,desc,quant,datecr,dateup));
                    }


                    resultSet.close();

                    if(type.equals(0)){
                        MainActivity.BuscarInventDialog(invents);
                    }
                    else if (type.equals(1)){
                        MainActivity.ListarInvents(invents);
                    }



                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        };

        thread.start();
    }

    /**
     * Lists open inventories whose code or description starts with the text, newest first, each
     * with its entry count, and always sends them to MainActivity.ListarInvents. For example "AB"
     * becomes the pattern "AB%", which matches "ABC" but not "XAB".
     */
    public static void SearchInvent(final String busqueda){

        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; Statement st2; ResultSet resultSet, resultSet2;
                try{
                    String id, codigo, desc, datecr, dateup, quant;

                    ArrayList<InventClass> invents = new ArrayList<>();

                    quant = "0";

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    // UNION removes exact duplicate rows, so an inventory whose code and
                    // description both match appears once.
                    preparedStatement = connect.prepareStatement("select ID, Code, Description, OpenTime, LastRefresh, status From PhysicalInventory where Code like ? and status < '2' Union select ID, Code, Description, OpenTime, LastRefresh, status From PhysicalInventory where Description like ? and status < '2' Order By ID DESC");
                    preparedStatement.setString(1, busqueda + "%");
                    preparedStatement.setString(2, busqueda + "%");
                    resultSet = preparedStatement.executeQuery();

                    while (resultSet.next()) {

                        id = resultSet.getString(1);
                        codigo = resultSet.getString(2);
                        desc = resultSet.getString(3);
                        datecr = resultSet.getString(4);
                        dateup = resultSet.getString(5);
                        st2 = connect.createStatement();
                        resultSet2 = st2.executeQuery("select Count(*) From PhysicalInventoryEntry where PhysicalInventoryID = '" + id + "'");

                        while (resultSet2.next()) {

                            quant = String.valueOf(resultSet2.getInt(1));
                        }
                        resultSet2.close();
                        st2.close();
                        invents.add(new InventClass(id,codigo,desc,quant,datecr,dateup));
                    }


                    resultSet.close();
                    MainActivity.ListarInvents(invents);


                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        };

        thread.start();
    }


    /**
     * Marks the inventory whose ID equals the argument as closed, with status '2' and the current
     * time as CloseTime. Once closed, Top10Invent and SearchInvent no longer list it. Errors are
     * swallowed and no callback runs on either path.
     */
    public static void CerrarInvent(final String codigo){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement;
                try{

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());


                    preparedStatement = connect.prepareStatement("update [PhysicalInventory] set status = '2', CloseTime = ? where ID = ?");
                    preparedStatement.setString(1, date);
                    preparedStatement.setString(2, codigo);

                    preparedStatement.executeUpdate();


                }
                catch (Exception ex){
                }

            }
        };

        thread.start();

    }





    public static void UpdateInventQuant(){
    }

    /**
     * Looks up one product by exact code and sends it to PrepareActivity. The code can match the
     * item's lookup code, a store alias, or an HQ temporary alias. When nothing matches, styles
     * "Q" and "O" call ProductNoExiste, "QA" and "OA" call Alias, and other styles call nothing. A
     * match calls DatosProd with the fields of the last matching row. Any exception calls
     * Resultado(3).
     */
    public static void BuscarProd(final String codigo, final String sStyle){

        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st, st2; ResultSet resultSet, resultSet2;
                Log.e("Style", sStyle);
                String id = ""; String des = ""; String cost = ""; String price = ""; String quant = ""; String depa = ""; String alias = ""; String marca = ""; String modelo = "";

                try{
                    String onSale = ""; String sTemp; String LookUp = ""; String sAli = "";

                    sTemp = codigo;

                    // Doubling the quotes keeps the code inside the quoted SQL literals below. For
                    // example 12'3 becomes 12''3.
                    if (codigo.contains("'")){
                        sTemp = codigo.replace("'", "''");
                    }

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    if (HQconnect == null){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }
                    else if (HQconnect.isClosed()){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }

                    st2 = HQconnect.createStatement();
                    // If the code exists as a temporary alias on HQ, `sAli` takes that item ID, or
                    // the last one if several match. It stays "" otherwise, and the third UNION
                    // branch then looks for an item with id ''.
                    resultSet2 = st2.executeQuery("select ItemID from alias_temporales where alias = '" + sTemp + "'");
                    while (resultSet2.next()) {
                        sAli = resultSet2.getString(1);
                    }
                    resultSet2.close();

                    st = connect.createStatement();

                    // Three matches in one UNION: lookup code (type 'I'), a store Alias row (type
                    // 'A') and the temporary alias item found on HQ (type 'A').
                    resultSet = st.executeQuery("select a.ID, a.Description, a.Cost, a.Price, a.Quantity, b.name, b.code, a.SubDescription3, a.SubDescription1, a.SalePrice, a.SaleEndDate, 'I' as type, a.ItemLookupCode From Item as a, Department as b Where a.DepartmentId = b.ID and a.ItemLookUpCode = '" + sTemp + "' Union select a.ID, a.Description, a.Cost, a.Price, a.Quantity, b.name, b.code, a.SubDescription3, a.SubDescription1, a.SalePrice, a.SaleEndDate, 'A' as type, a.ItemLookupCode From Item as a, Department as b, Alias as c Where a.DepartmentId = b.ID and a.id = c.ItemID and c.Alias = '" + sTemp + "' Union select a.ID, a.Description, a.Cost, a.Price, a.Quantity, b.name, b.code, a.SubDescription3, a.SubDescription1, a.SalePrice, a.SaleEndDate, 'A' as type, a.ItemLookupCode From Item as a, Department as b Where a.DepartmentId = b.ID and a.id = '" + sAli + "'");
                    while (resultSet.next()) {
                        id = resultSet.getString(1);
                        des = resultSet.getString(2);
                        cost = resultSet.getString(3);
                        // Quantity is read as an int, so a fractional stock value is cut down to a
                        // whole number.
                        quant = String.valueOf(resultSet.getInt(5));
                        // Department text is built as "code - name".
                        depa = resultSet.getString(7) + " - " + resultSet.getString(6);
                        marca = resultSet.getString(8);
                        modelo = resultSet.getString(9);

                        // With a sale end date, a date already past means the regular price with
                        // onSale "0", and a date still ahead means the sale price with onSale "1".
                        // A date exactly equal to now matches neither branch, so price keeps its
                        // previous value. Without an end date the regular price is used.
                        if (resultSet.getString(11) != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date sales = sdf.parse(resultSet.getString(11));

                            if (new Date().after(sales)) {
                                price = resultSet.getString(4);
                                onSale = "0";
                            } else if (new Date().before(sales)) {
                                price = resultSet.getString(10);
                                onSale = "1";
                            }
                        } else {
                            price = resultSet.getString(4);
                            onSale = "0";
                        }

                        String sType = resultSet.getString(12);
                        LookUp = resultSet.getString(13);

                        // For a match by lookup code, the alias shown is the last store Alias row
                        // for that item, if any. For an alias match it is the code that was typed.
                        if (sType.equals("I")){
                            st2 = connect.createStatement();
                            resultSet2 = st2.executeQuery("Select Alias from Alias where ItemID = '" + id + "'");
                            while (resultSet2.next()) {
                                alias = resultSet2.getString(1);
                            }
                            resultSet2.close();
                        }
                        else if (sType.equals("A")){
                            alias = codigo;
                        }
                    }


                    resultSet.close();

                    // Blank alias, brand and model are shown as "-". The ID is left empty so the
                    // not-found branch below can detect it.
                    if (TextUtils.isEmpty(alias)){
                        alias = "-";
                    }
                    if (TextUtils.isEmpty(marca)){
                        marca = "-";
                    }
                    if (TextUtils.isEmpty(modelo)){
                        modelo = "-";
                    }
                    if (TextUtils.isEmpty(id)){
                        if (sStyle.equals("Q") || sStyle.equals("O")){
                            PrepareActivity.ProductNoExiste(codigo, sStyle);
                        } else if (sStyle.equals("QA") || sStyle.equals("OA")) {
                            PrepareActivity.Alias(codigo, sStyle);
                        }

                    }
                    else PrepareActivity.DatosProd(des, cost, price, quant, depa, alias, id, marca, modelo,
                            onSale, LookUp, sStyle);


                }
                catch (Exception e){
                    e.printStackTrace();
                    // The failure is shown and the capture dialog unlocked, as for a failed save.
                    PrepareActivity.Resultado(3);
                }
            }
        };

        thread.start();

    }


    /**
     * Loads the extended description of the item with the given ID and sends it to
     * PrepareActivity.DescExtend. It sends "" when no row matches. A null column value is passed
     * through as null.
     */
    public static void descripExtend(final String id){
        Thread thread = new Thread() {
            @Override
            public void run() {
                PreparedStatement preparedStatement; ResultSet resultSet2;

                try {

                    String desExt = "";

                    if (connect == null) {
                        connect = sqlConnection.ConnectionHelper(strUser, strPass, strDB, strServ, strInst, strPort);
                    } else if (connect.isClosed()) {
                        connect = sqlConnection.ConnectionHelper(strUser, strPass, strDB, strServ, strInst, strPort);
                    }

                    preparedStatement = connect.prepareStatement("Select ExtendedDescription from Item where ID = ?");
                    preparedStatement.setString(1, id);
                    resultSet2 = preparedStatement.executeQuery();
                    while (resultSet2.next()) {
                        desExt = resultSet2.getString(1);

                    }
                    resultSet2.close();


                    PrepareActivity.DescExtend(desExt);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

    }

    /**
     * Saves one item's count in an inventory. If the item has no entry yet it is inserted with the
     * count and the system quantity, and the result code is 1. If it has one, only the count and
     * time are updated, and the code is 2. The inventory is then marked status '1' with a new
     * LastRefresh. Styles "QA" and "OA" also record a temporary alias on HQ.
     * PrepareActivity.Resultado gets 1 or 2, or 3 after any exception.
     */
    public static void AddItemWithQuant(final String idInvent, final String idItem, final String price, final String cost, final String conteo, final String cant, final String sStyle){

        new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; ResultSet resultSet2;
                Integer iType = 0;
                try{

                    String physical = "";
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    preparedStatement = connect.prepareStatement("Select PhysicalInventoryID, ItemID  from PhysicalInventoryEntry where PhysicalInventoryID = ? and ItemID = ?");
                    preparedStatement.setString(1, idInvent);
                    preparedStatement.setString(2, idItem);
                    resultSet2 = preparedStatement.executeQuery();
                    while (resultSet2.next()) {
                        physical = resultSet2.getString(1);

                    }
                    resultSet2.close();

                    // An empty `physical` means no entry exists for this inventory and item pair,
                    // so a new row is inserted.
                    if (TextUtils.isEmpty(physical)){
                        iType = 1;
                        preparedStatement= connect.prepareStatement("Insert Into PhysicalInventoryEntry (PhysicalInventoryID, ReasonCodeID, CountTime, ItemID, BinLocation, Price, Cost, QuantityCounted, QuantityRefreshed) Values (?,'7',?,?,'EACH',?,?,?,?)");
                        preparedStatement.setString(1, idInvent);
                        preparedStatement.setString(2, date);
                        preparedStatement.setString(3, idItem);
                        preparedStatement.setString(4, price);
                        preparedStatement.setString(5, cost);
                        preparedStatement.setString(6, conteo);
                        preparedStatement.setString(7, cant);
                        preparedStatement.executeUpdate();
                    }
                    else {
                        iType = 2;
                        Log.e("Conteo", conteo);
                        // QuantityRefreshed is not changed on update, so the system quantity from
                        // the first capture is kept.
                        preparedStatement = connect.prepareStatement("Update PhysicalInventoryEntry Set QuantityCounted = ?, CountTime = ? where PhysicalInventoryID = ? and ItemID = ?");
                        preparedStatement.setString(1, conteo);
                        preparedStatement.setString(2, date);
                        preparedStatement.setString(3, idInvent);
                        preparedStatement.setString(4, idItem);
                        preparedStatement.executeUpdate();
                    }

                    // Status '1' marks an inventory that has entries. Every save sets it, even if
                    // it was '0' before.
                    preparedStatement= connect.prepareStatement("Update PhysicalInventory Set status = '1', LastRefresh = ? where ID = ?");
                    preparedStatement.setString(1, date);
                    preparedStatement.setString(2, idInvent);
                    preparedStatement.executeUpdate();

                    Log.e("Here", sStyle);
                    // HQconnect must already be open here; it is not reopened. The alias, code and
                    // description are read from PrepareActivity's static views on this worker
                    // thread.
                    if (sStyle.equals("QA") || sStyle.equals("OA")){
                        String sAlias = PrepareActivity.mTvAlias.getText().toString();
                        String sCode = PrepareActivity.mEtCodigo.getText().toString();
                        String sDes = PrepareActivity.mTvDes.getText().toString();

                        // The chosen store ID is stored with the alias. With no store chosen, "0"
                        // is used, which MostrarAlias shows as "Default".
                        if (TextUtils.isEmpty(sStoreID)){
                            sStoreID = "0";
                        }


                        preparedStatement= HQconnect.prepareStatement("Insert Into alias_temporales (ItemID, Alias, ItemLookupCode, PhysicalInventoryID, Description, QuantityCounted, QuantityRefreshed, Costo, StoreID, DateCreated, Status) Values (?,?,?,?,?,?,?,?,?,?,'0')");
                        preparedStatement.setString(1, idItem);
                        preparedStatement.setString(2, sAlias);
                        preparedStatement.setString(3, sCode);
                        preparedStatement.setString(4, idInvent);
                        preparedStatement.setString(5, sDes);
                        preparedStatement.setString(6, conteo);
                        preparedStatement.setString(7, cant);
                        preparedStatement.setString(8, cost);
                        preparedStatement.setString(9, sStoreID);
                        preparedStatement.setString(10, date);
                        preparedStatement.executeUpdate();

                    }



                }
                catch (Exception e){
                    e.printStackTrace();
                    // Set after an earlier step may already have written the entry. An HQ alias
                    // failure therefore reports 3 while the count stays saved in the store
                    // database.
                    iType = 3;
                }

                PrepareActivity.Resultado(iType);

            }
        }.start();
    }


    /**
     * Loads every entry of an inventory, newest first, as display strings and sends them to
     * PrepareActivity.ProductosCapturados. Difference is counted minus system; for example a count
     * of 5 against a system quantity of 8 gives "Diferencia: -3". Exceptions are swallowed with no
     * callback.
     */
    public static void InfoConteoItems(final String idInvent){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; Statement st2; ResultSet resultSet, resultSet2;
                String id, codigo, desc, costo, conteo, sistema, dif, alias;
                Integer iDif = 0;
                alias = "";
                // Cost uses two decimals and thousands separators, so 1234.5 shows as "Costo:
                // B/.1,234.50".
                DecimalFormat formatter = new DecimalFormat("#,##0.00");
                ArrayList<InventEntryClass> prodCapts = new ArrayList<>();
                try{

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    preparedStatement = connect.prepareStatement("Select b.ID, b.ItemLookupCode, b.Description, a.Cost, a.QuantityCounted, a.QuantityRefreshed From PhysicalInventoryEntry as a, Item as b where a.ItemID = b.ID and a.PhysicalInventoryID = ? Order by a.ID DESC");
                    preparedStatement.setString(1, idInvent);
                    resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {
                        id = resultSet.getString(1);
                        codigo = resultSet.getString(2);
                        desc = resultSet.getString(3);
                        costo = "Costo: B/." + formatter.format(resultSet.getDouble(4));
                        conteo = "Conteo: " + String.valueOf(resultSet.getInt(5));
                        sistema = "Sistema: " + String.valueOf(resultSet.getInt(6));

                        iDif = (resultSet.getInt(5)- resultSet.getInt(6));
                        dif = "Diferencia: " + iDif;

                        Boolean cierto = false;

                        st2 = connect.createStatement();
                        // The row's ItemID is compared again in Java. When an item has several
                        // aliases the last one wins, and none gives "-".
                        resultSet2 = st2.executeQuery("Select Alias, ItemID from Alias where ItemID = '" + id + "'");
                        while (resultSet2.next()) {
                            if (resultSet2.getString(2).equals(id)){
                                cierto = true;
                                alias = resultSet2.getString(1);
                            }

                        }
                        resultSet2.close();

                        if (!cierto){
                            alias = "-";
                        }
                        Log.e("__ID1__", id + " - " + codigo + " - " +  alias);
                        prodCapts.add(new InventEntryClass(id, codigo, desc, alias, costo, conteo, sistema, dif, iDif));
                    }

                    resultSet.close();

                    PrepareActivity.ProductosCapturados(prodCapts);

                }
                catch (Exception e){
                }
            }
        };

        thread.start();

    }

    /**
     * Like InfoConteoItems, but it loads only entries whose count differs from the system
     * quantity, at most 100. They are ordered by the absolute cost of the difference, largest
     * first. For example, cost 2.50 with count 3 and system 7 gives abscosto 10.00 and shows
     * "Costo Total: B/.-10.00".
     */
    public static void InfoConteoDif(final String idInvent){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; Statement st2; ResultSet resultSet, resultSet2;
                String id, codigo, desc, costo, conteo, sistema, dif, alias;
                Integer iDif = 0;
                alias = "";
                DecimalFormat formatter = new DecimalFormat("#,##0.00");
                ArrayList<InventEntryClass> prodCapts = new ArrayList<>();
                try{

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    preparedStatement = connect.prepareStatement("Select top 100 b.ID, b.ItemLookupCode, b.Description, ABS(a.Cost * (a.QuantityCounted - a.QuantityRefreshed)) as 'abscosto', (a.Cost * (a.QuantityCounted - a.QuantityRefreshed)) as 'costo', a.QuantityCounted, a.QuantityRefreshed From PhysicalInventoryEntry as a, Item as b where a.ItemID = b.ID and a.PhysicalInventoryID = ?  and (a.QuantityCounted - a.QuantityRefreshed) <> 0 Order by abscosto DESC");
                    preparedStatement.setString(1, idInvent);
                    resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {
                        id = resultSet.getString(1);
                        codigo = resultSet.getString(2);
                        desc = resultSet.getString(3);
                        costo = "Costo Total: B/." + formatter.format(resultSet.getDouble(5));
                        conteo = "Conteo: " + String.valueOf(resultSet.getInt(6));
                        sistema = "Sistema: " + String.valueOf(resultSet.getInt(7));

                        iDif = (resultSet.getInt(6)- resultSet.getInt(7));
                        dif = "Diferencia: " + iDif;

                        Boolean cierto = false;

                        st2 = connect.createStatement();
                        resultSet2 = st2.executeQuery("Select Alias, ItemID from Alias where ItemID = '" + id + "'");
                        while (resultSet2.next()) {
                            if (resultSet2.getString(2).equals(id)){
                                cierto = true;
                                alias = resultSet2.getString(1);
                            }

                        }
                        resultSet2.close();

                        if (!cierto){
                            alias = "-";
                        }
                        // Rows whose integer difference works out to 0 are skipped, so only real
                        // differences reach the list.
                        if (!iDif.equals(0)){
                            Log.e("__ID2__", id + " - " + codigo + " - " +  alias);
                            prodCapts.add(new InventEntryClass(id, codigo, desc, alias, costo, conteo, sistema, dif, iDif));
                        }

                    }

                    resultSet.close();

                    PrepareActivity.ProductosCapturados(prodCapts);

                }
                catch (Exception e){
                }
            }
        };

        thread.start();

    }

    /**
     * Removes one item's entry from an inventory, updates the inventory's LastRefresh and reports
     * 4, or 3 on failure, to PrepareActivity.Resultado. It then reloads the full entry list
     * through InfoConteoItems.
     */
    public static void EliminarItem(final String idInvent, final String idItem){

        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement;
                Integer iType = 0;
                try{

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    String  date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

                    preparedStatement= connect.prepareStatement("Delete From PhysicalInventoryEntry where PhysicalInventoryID = ? and ItemID = ?");
                    preparedStatement.setString(1, idInvent);
                    preparedStatement.setString(2, idItem);
                    preparedStatement.executeUpdate();

                    preparedStatement= connect.prepareStatement("Update PhysicalInventory set LastRefresh = ? where ID = ?");
                    preparedStatement.setString(1, date);
                    preparedStatement.setString(2, idInvent);
                    preparedStatement.executeUpdate();

                    iType = 4;

                }
                catch (Exception e){
                    iType = 3;
                    e.printStackTrace();
                }

                PrepareActivity.Resultado(iType);
                // Runs on both outcomes, so the list shown matches the database even after a
                // failed delete.
                InfoConteoItems(idInvent);
            }
        };
        thread.start();

    }


    /**
     * Searches items by prefix of lookup code, description or store alias. It sends
     * PrepareActivity.ListarProductos the matches, ordered by stock quantity highest first, or
     * calls ProdNoExist with the original text when none match. Each of the three branches is
     * limited to 100 rows, so up to 300 rows can come back.
     */
    public static void ListarProds(final String busqueda, final String sStyle) {

        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st, st2; ResultSet resultSet, resultSet2;

                String id, des, cost, quant, depa, alias, sType, LookUp;
                alias = "";
                sType = "";
                LookUp = "";
                try{
                    ArrayList<ProdClass> aProdList = new ArrayList<>();

                    aProdList.clear();

                    DecimalFormat formatter = new DecimalFormat("#,##0.00");
                    String sTemp;
                    sTemp = busqueda;

                    if (busqueda.contains("'")) {
                        sTemp = busqueda.replace("'", "''"); //Replace works for single quotes
                    }

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    st = connect.createStatement();
                    // Alias matches carry type 'A' and their own alias column, so an item found by
                    // both code and alias can show up as two rows.
                    resultSet = st.executeQuery("select TOP 100 a.ID, a.Description, a.Cost, a.Quantity, b.name, b.code, 'I' as type, a.ItemLookupCode, '-' as Alias From Item as a, Department as b Where a.DepartmentId = b.ID and a.ItemLookUpCode Like '" + sTemp + "%' Union select TOP 100 a.ID, a.Description, a.Cost, a.Quantity, b.name, b.code, 'I' as type, a.ItemLookupCode, '-' as Alias From Item as a, Department as b Where a.DepartmentId = b.ID and a.Description Like '" + sTemp + "%' Union select TOP 100 a.ID, a.Description, a.Cost, a.Quantity, b.name, b.code, 'A' as type, a.ItemLookupCode, c.Alias From Item as a, Department as b, Alias as c Where a.DepartmentId = b.ID and a.id = c.ItemID and c.Alias Like '" + sTemp + "%' Order by a.Quantity Desc");
                    while (resultSet.next()){
                        id = resultSet.getString(1);
                        des = resultSet.getString(2);
                        cost = formatter.format(resultSet.getDouble(3));
                        quant = String.valueOf(resultSet.getInt(4));
                        depa = resultSet.getString(6) + " - " + resultSet.getString(5);

                        sType = resultSet.getString(7);
                        LookUp = resultSet.getString(8);
                        // For code or description matches, the alias shown is the last store Alias
                        // row for the item, or "-" when it has none.
                        if (sType.equals("I")){
                            Boolean cierto = false;

                            st2 = connect.createStatement();
                            resultSet2 = st2.executeQuery("Select Alias, ItemID from Alias where ItemID = '" + id + "'");
                            while (resultSet2.next()) {
                                if (resultSet2.getString(2).equals(id)){
                                    cierto = true;
                                    alias = resultSet2.getString(1);
                                }

                            }
                            resultSet2.close();

                            if (!cierto){
                                alias = "-";
                            }
                        }
                        else if (sType.equals("A")){
                            alias = resultSet.getString(9);
                        }
                        Log.e("__ID3__", id + " - " + LookUp + " - " +  alias + " - " + sType);


                        aProdList.add(new ProdClass(id, LookUp, des, alias, cost, depa, quant));

                    }
                    resultSet.close();
                    if (aProdList.size() == 0){
                        PrepareActivity.ProdNoExist(busqueda);
                    }
                    else PrepareActivity.ListarProductos(aProdList);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }


    /**
     * Gets the quantity already counted for an item in an inventory and passes it to
     * PrepareActivity.CapVerified together with the style. "0" is sent when the item has no entry
     * yet. Failures only print a stack trace, with no callback.
     */
    public static void verificarCap(final String idInvent, final String idItem, final String sStyle){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; ResultSet resultSet;
                try{

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    String cant = "";
                    preparedStatement = connect.prepareStatement("select QuantityCounted From PhysicalInventoryEntry where PhysicalInventoryID = ? and ItemID = ? ");
                    preparedStatement.setString(1, idInvent);
                    preparedStatement.setString(2, idItem);
                    resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {

                        cant = String.valueOf(resultSet.getInt(1)); // Find the quantity


                    }
                    resultSet.close();

                    if (!TextUtils.isEmpty(cant)){
                        PrepareActivity.CapVerified(cant, sStyle);
                    }
                    else PrepareActivity.CapVerified("0", sStyle);

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Loads up to 50 of the item's latest stock movements from ViewItemMovementHistory, matched by
     * lookup code. It turns each numeric movement type into a label and shows the list through
     * PrepareActivity.showMovements. Types not listed below are labelled "Unknown".
     */
    public static void Movimientos(final String codigo, final String desc){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement; ResultSet resultSet;
                try {

                    String sType, sQuant, sDate, sPO, sTrans, sCashier;

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }

                    ArrayList<MoveClass> aMoves = new ArrayList<>();

                    preparedStatement = connect.prepareStatement("Select Top 50 Type, Quantity, DateTransferred, CASHIERNAME, PONUMBER, TRANSACTIONNUMBER  From ViewItemMovementHistory where ItemLookUpCode = ? Order by DateTransferred DESC");
                    preparedStatement.setString(1, codigo);
                    resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()){
                        int i = resultSet.getInt(1);
                        switch (i) {
                            case 99:
                                sType = "Sales/Return";
                                break;
                            case 1:
                                sType = "PO/Inventory Transfer";
                                break;
                            case 3:
                                sType = "Transfer Out";
                                break;
                            case 7:
                                sType = "Physical Inventory Adjustment";
                                break;
                            case 5:
                                sType = "Manual Adjustment";
                                break;
                            case 10:
                                sType = "Kit Component Transfer";
                                break;
                            case 11:
                                sType = "HQ Manual Adjustment";
                                break;
                            case 8:
                                sType = "HQ Adjustment";
                                break;
                            case 9:
                                sType = "Parent Child Adjustment";
                                break;
                            case 6:
                                sType = "QuickAssist";
                                break;
                            case 2:
                                sType = "Return to Off-Line";
                                break;
                            case 4:
                                sType = "Main/Off-Line";
                                break;
                            default:
                                sType="Unknown";
                        }

                        sQuant = String.valueOf(resultSet.getInt(2));
                        // Only the day is kept, for example 2021-07-14, so the time of day is
                        // dropped from the display.
                        sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(resultSet.getDate(3));
                        sCashier = resultSet.getString(4);
                        sPO = resultSet.getString(5);
                        sTrans = resultSet.getString(6);



                        aMoves.add(new MoveClass(sType, sQuant, sDate, sPO, sTrans, sCashier));

                    }
                    resultSet.close();

                    PrepareActivity.showMovements(aMoves, codigo, desc);

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Lists the temporary aliases on HQ still pending, with Status '0', newest first, and sends
     * them to MainActivity.ListaAlias. Each row gets a store name from HQ and an inventory label
     * from the store database, so both connections are reopened first if needed.
     */
    public static void MostrarAlias(){

        Thread thread = new Thread(){
            @Override
            public void run() {
                Statement st, st2; ResultSet resultSet, resultSet2;
                try {
                    String sItemID, sAlias, sItemCode, sDescript, sStore, sConteo, storeID, sCosto, sDateCr, inventID, sInvent;

                    DecimalFormat formatter = new DecimalFormat("#,##0.00");

                    ArrayList<AliasClass> aAlias = new ArrayList<>();

                    if (connect == null){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    else if (connect.isClosed()){
                        connect = sqlConnection.ConnectionHelper(strUser, strPass,strDB,strServ,strInst,strPort);
                    }
                    if (HQconnect == null){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }
                    else if (HQconnect.isClosed()){
                        HQconnect = HQConnection.ConnectionHelperHQ(strHQUser, strHQPass,strHQDB,strHQServ,strHQPort);
                    }

                    st = HQconnect.createStatement();
                    resultSet = st.executeQuery("Select ItemID, Alias, ItemLookupCode, Description, QuantityCounted, StoreID, Costo, DateCreated, PhysicalInventoryID From alias_temporales where Status = '0' Order By ID DESC");

                    while (resultSet.next()) {
                        sStore = "";
                        sInvent = "";
                        sItemID = resultSet.getString(1);
                        sAlias = resultSet.getString(2);
                        sItemCode = resultSet.getString(3);
                        sDescript = resultSet.getString(4);
                        sConteo = resultSet.getString(5);
                        storeID = resultSet.getString(6);
                        sCosto = "B/. " + formatter.format(resultSet.getDouble(7));
                        sDateCr = resultSet.getString(8);
                        inventID = resultSet.getString(9);

                        // Store ID "0" means the default store. A store ID with no row in
                        // `lista_tiendas` also shows as "Default".
                        if (!storeID.equals("0")){
                            st2 = HQconnect.createStatement();
                            resultSet2 = st2.executeQuery("Select name from lista_tiendas where ID = '" + storeID + "'");
                            while (resultSet2.next()) {
                                sStore = resultSet2.getString(1);
                            }
                            resultSet2.close();
                        }
                        else sStore = "Default";

                        if (TextUtils.isEmpty(sStore)){
                            sStore = "Default";
                        }

                        st2 = connect.createStatement();
                        // The inventory ID comes from HQ but is looked up in the current store's
                        // database. An ID not found there shows as "-".
                        resultSet2 = st2.executeQuery("Select Code, Description from PhysicalInventory where ID = '" + inventID + "'");
                        while (resultSet2.next()) {

                            sInvent = resultSet2.getString(1) + " - " + resultSet2.getString(2);

                        }
                        resultSet2.close();

                        if (TextUtils.isEmpty(sInvent)){
                            sInvent = "-";
                        }

                        aAlias.add(new AliasClass(sItemID, sAlias, sItemCode, sDescript, sStore, sConteo, sCosto, sInvent, sDateCr));

                    }
                    resultSet.close();

                    MainActivity.ListaAlias(aAlias);
                }

                catch (Exception e){
                    e.printStackTrace();
                }
            }


        };
        thread.start();
    }


    /**
     * Approves a temporary alias by inserting it into the HQ Alias table. It then marks the
     * matching `alias_temporales` rows as Status '1', so MostrarAlias no longer lists them.
     * MainActivity.Resultados gets 0 on success or 1 on failure. If the insert throws, the status
     * update is skipped.
     */
    public static void RegistrarAlias(final String sAlias, final String sItemID){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement;
                Integer iErr = 0;
                try{
                    preparedStatement = HQconnect.prepareStatement("Insert Into Alias (ItemID, Alias) Values (?,?)");
                    preparedStatement.setString(1, sItemID);
                    preparedStatement.setString(2, sAlias);
                    preparedStatement.executeUpdate();

                    preparedStatement = HQconnect.prepareStatement("Update alias_temporales Set Status = '1' where ItemID = ? and Alias = ?");
                    preparedStatement.setString(1, sItemID);
                    preparedStatement.setString(2, sAlias);
                    preparedStatement.executeUpdate();

                }
                catch (Exception e){
                    e.printStackTrace();
                    iErr = 1;
                }
                MainActivity.Resultados(iErr);

            }
        };

        thread.start();

    }


    /**
     * Deletes the temporary alias rows for this item and alias pair from HQ and reports 2, or 3 on
     * failure, to MainActivity.Resultados. The ranges 0–1 and 2–3 keep the two operations apart in
     * that callback.
     */
    public static void deleteAlias(final String sID, final String sAlias){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PreparedStatement preparedStatement;
                Integer iErr = 2;
                try{
                    preparedStatement = HQconnect.prepareStatement("Delete From alias_temporales where ItemID = ? and Alias = ?");
                    preparedStatement.setString(1, sID);
                    preparedStatement.setString(2, sAlias);
                    preparedStatement.executeUpdate();

                }
                catch (Exception e){
                    iErr = 3;
                }

                MainActivity.Resultados(iErr);

            }
        };

        thread.start();
    }

}
