package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SqlServerStandIn;

/** Runs the app against the SQL Server stand-in with the sample databases of stubs/db. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected SqlServerStandIn standIn;
    protected SharedPreferences prefs;

    @Before
    public void startStandIn() throws Exception {
        standIn = SqlServerStandIn.start(Paths.get("stubs/db"), 1433);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.selvaza.rodelaginventario", Context.MODE_PRIVATE);
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.stop();
    }

    /** The settings that ConfigActivity saves for the sample store and HQ. */
    protected void configure() {
        prefs.edit().putString("dbDes", "Tienda Centro").putString("dbServ", "127.0.0.1").putString("dbInst", "")
                .putString("dbUser", "inventario").putString("dbPass", "clave").putString("dbDB", "tienda")
                .putString("dbPort", "1433").putString("HQServ", "127.0.0.1").putString("HQUser", "inventario")
                .putString("HQPass", "clave").putString("HQDB", "hq").putString("HQPort", "1433")
                .putString("zDes", "Tienda Centro").putString("zServ", "127.0.0.1").putString("zDB", "tienda")
                .putString("zPort", "1433").commit();
    }

    protected LoginActivity openLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /**
     * Types the cashier number and taps log in; waits for the outcome, a screen started or a
     * message, and gives the screen, if any.
     */
    protected Intent tryLogin(LoginActivity login, String cashier) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.etUser)).setText(cashier);
        login.findViewById(R.id.btLogIn).performClick();
        Object outcome = waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null ? started : ShadowToast.getTextOfLatestToast();
        });
        return outcome instanceof Intent ? (Intent) outcome : null;
    }

    protected MainActivity login() {
        configure();
        return start(MainActivity.class, tryLogin(openLogin(), "101"));
    }

    /** From the main screen: search, long-press the inventory with that code, Yes. */
    protected PrepareActivity openInventory(MainActivity main, String code) {
        main.findViewById(R.id.btSearch).performClick();
        ListView list = shown(MainActivity.se).findViewById(R.id.lvSInvents);
        waitFor(() -> list.getAdapter());
        longPress(list, rowWith(list, R.id.tvSCod, code));
        visibleDialog().findViewById(R.id.btYes).performClick();
        return start(PrepareActivity.class, nextStarted());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // What the screen starts by itself, such as MainActivity's permission request, is no step
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    protected Intent nextStarted() {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    protected <T> T waitFor(Supplier<T> condition) {
        T value = waitFor(condition, 20000);
        if (value == null) {
            throw new AssertionError("the app did not get there in time");
        }
        return value;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, while the app's background threads
     * work, until the condition gives a value other than null or false, or the time is over.
     */
    protected <T> T waitFor(Supplier<T> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Dialog visibleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected Dialog shown(Dialog dialog) {
        return waitFor(() -> dialog.isShowing() ? dialog : null);
    }

    protected String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected void enter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Types or scans a code in a counting dialog, Enter, and waits until the lookup is done: the
     * looper's clock is past the 1300 ms after which the app reads the code, and the progress
     * dialog that Enter showed is closed. Both stay so once reached.
     */
    protected void scan(Dialog capture, String code) {
        EditText field = capture.findViewById(R.id.etCodigo);
        field.setText(code);
        long read = SystemClock.uptimeMillis() + 1300;
        enter(field);
        waitFor(() -> SystemClock.uptimeMillis() >= read && !PrepareActivity.progressDialog.isShowing());
    }

    /** The unknown code: Yes, scan it again, OK, then search the product and pick it. */
    protected void registerUnknownCode(Dialog capture, String code, String product) {
        scan(capture, code);
        Dialog question = shown(PrepareActivity.war);
        assertEquals("Este codigo ''" + code + "'' no existe, ¿desea registrarlo/asociarlo?", text(question, R.id.tvQuest));
        question.findViewById(R.id.btYes).performClick();
        EditText again = shown(PrepareActivity.alias).findViewById(R.id.etACodigo);
        again.setText(code);
        enter(again);
        Dialog pick = waitFor(() -> PrepareActivity.war.isShowing() && PrepareActivity.war.findViewById(R.id.btWOk) != null ? PrepareActivity.war : null);
        assertEquals("Debe escojer el producto para asociar", text(pick, R.id.tvWDescrip));
        pick.findViewById(R.id.btWOk).performClick();
        Dialog search = shown(PrepareActivity.srchProd);
        ((EditText) search.findViewById(R.id.etSCodigo)).setText(product);
        search.findViewById(R.id.btSSearch).performClick();
        ListView list = search.findViewById(R.id.lvSInvents);
        waitFor(() -> list.getAdapter());
        tap(list, 0);
        shown(PrepareActivity.quest).findViewById(R.id.btYes).performClick();
        waitFor(() -> !PrepareActivity.progressDialog.isShowing());
    }

    /** The rows a list shows, as its adapter makes them. */
    protected List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The text of one view in each row. */
    protected List<String> column(AdapterView<?> list, int id) {
        List<String> values = new ArrayList<>();
        for (View row : rows(list)) {
            values.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return values;
    }

    protected int rowWith(AdapterView<?> list, int id, String value) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (((TextView) rows.get(i).findViewById(id)).getText().toString().equals(value)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + value);
    }

    protected void longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, rows(list).get(position), position, position);
    }

    protected void tap(AdapterView<?> list, int position) {
        list.getOnItemClickListener().onItemClick(list, rows(list).get(position), position, position);
    }

    /**
     * Runs a statement on a database the stand-in holds; gives the first column of each row of a
     * query.
     */
    protected List<String> query(String database, String sql, Object... values) throws Exception {
        List<String> result = new ArrayList<>();
        try (Connection connection = standIn.open(database); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (statement.execute()) {
                ResultSet rows = statement.getResultSet();
                while (rows.next()) {
                    result.add(rows.getString(1));
                }
            }
        }
        return result;
    }
}
