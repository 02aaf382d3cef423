/*
 * Checks the login screen from a fresh install through to a login: the warning shown with no
 * settings, the password that opens the settings screen, the checks on the cashier number, and the
 * store list that switches the store database. Most tests call configure first, so that the saved
 * settings point at the sample store and HQ databases. tryLogin returns the screen it started, or
 * null with the message left as the latest toast.
 */
package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The login screen: opening the app, the settings, logging in and choosing a store. */
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void opensWithVersionAndNoConfigWarningWhoseOkAsksThePassword() {
        LoginActivity login = openLogin();
        assertEquals("1.0.28", text(login, R.id.txtVersion));
        Dialog warning = visibleDialog();
        assertEquals("No config", shadowOf(warning).getTitle());
        warning.findViewById(R.id.btWOk).performClick();
        // With no saved settings the screen opens a No config warning, and its OK replaces it with
        // the password dialog.
        assertFalse(warning.isShowing());
        assertNotNull(visibleDialog().findViewById(R.id.etPass));
    }

    @Test
    public void noConfigWarningCancelJustClosesIt() {
        openLogin();
        visibleDialog().findViewById(R.id.btWCancel).performClick();
        // Cancel closes the warning without opening the password dialog.
        assertNull(visibleDialog());
    }

    @Test
    public void opensWithBranchAndLastUserOnceConfigured() {
        configure();
        prefs.edit().putString("logIn", "out").putString("Lusr", "102").commit();
        LoginActivity login = openLogin();
        assertEquals("Sucursal: Tienda Centro", text(login, R.id.txtSucursal));
        assertEquals("102", text(login, R.id.etUser));
        // With logIn saved as out, the screen fills in the cashier number saved under Lusr and
        // shows no warning.
        assertNull(visibleDialog());
    }

    @Test
    public void password4321OpensSettingsWhoseValuesTheLoginUses() {
        // The controller is kept so the login screen can be paused and resumed around the settings
        // screen.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // There are no settings yet, so the warning is closed first.
        visibleDialog().findViewById(R.id.btWCancel).performClick();
        login.findViewById(R.id.ivConfig).performClick();
        Dialog password = visibleDialog();
        ((EditText) password.findViewById(R.id.etPass)).setText("4321");
        password.findViewById(R.id.btPOk).performClick();
        assertFalse(password.isShowing());

        // Pausing before the settings screen and resuming after it lets the login screen read the
        // new settings when it comes back.
        controller.pause();
        ConfigActivity config = start(ConfigActivity.class, nextStarted());
        // etInst is left empty, as in configure.
        String[][] fields = {{"etDes", "Tienda Centro"}, {"etServ", "127.0.0.1"}, {"etUser", "inventario"},
                {"etPass", "clave"}, {"etDB", "tienda"}, {"etPort", "1433"}, {"etHQServ", "127.0.0.1"},
                {"etHQUser", "inventario"}, {"etHQPass", "clave"}, {"etHQDB", "hq"}, {"etHQPort", "1433"}};
        for (String[] field : fields) {
            // Ids are found by name so each field pairs with its value in the table above.
            int id = config.getResources().getIdentifier(field[0], "id", config.getPackageName());
            ((EditText) config.findViewById(id)).setText(field[1]);
        }
        config.findViewById(R.id.btSave).performClick();
        assertTrue(config.isFinishing());
        // Saving also copies the store's database and port as the configured store, under zDB and
        // zPort.
        assertEquals("tienda", prefs.getString("zDB", ""));
        assertEquals("1433", prefs.getString("zPort", ""));

        controller.resume();
        assertEquals("Sucursal: Tienda Centro", text(login, R.id.txtSucursal));
        assertEquals(MainActivity.class.getName(), tryLogin(login, "101").getComponent().getClassName());
        // The settings screen shows what is saved when it opens again
        ConfigActivity again = start(ConfigActivity.class, new Intent(login, ConfigActivity.class));
        // Opened again, the settings screen fills each field from what was saved.
        assertEquals("hq", text(again, R.id.etHQDB));
    }

    @Test
    public void savingTheSettingsAfterPickingAStoreFilesNewAliasesUnderTheConfiguredStore() throws Exception {
        configure();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btStore).performClick();
        // HQ's id for the configured store
        tap((ListView) shown(login.store).findViewById(R.id.lvStores), 1);
        // Picking a store saves its HQ id as StoreID.
        assertEquals("1", prefs.getString("StoreID", ""));
        controller.pause();
        // Saving the settings sets StoreID back to 0, so the alias written below is filed under 0
        // rather than 1.
        start(ConfigActivity.class, new Intent(login, ConfigActivity.class)).findViewById(R.id.btSave).performClick();
        controller.resume();

        PrepareActivity prepare = openInventory(start(MainActivity.class, tryLogin(login, "101")), "0000041");
        waitFor(() -> !PrepareActivity.progressDialog.isShowing());
        prepare.findViewById(R.id.btCapOne).performClick();
        registerUnknownCode(shown(PrepareActivity.cap1en1), "555000", "Cinta");
        waitForToast("Se actualizó el inventario satisfactoriamente");
        assertEquals(List.of("0"), query("hq", "SELECT StoreID FROM alias_temporales WHERE Alias = ?", "555000"));
    }

    @Test
    public void wrongPasswordGivesAnErrorAndClearsTheField() {
        openLogin();
        visibleDialog().findViewById(R.id.btWOk).performClick();
        Dialog password = visibleDialog();
        EditText field = password.findViewById(R.id.etPass);
        field.setText("1234");
        password.findViewById(R.id.btPOk).performClick();
        assertEquals("Error de contraseña", ShadowToast.getTextOfLatestToast());
        // A wrong password clears the field but keeps the dialog open for another try.
        assertEquals("", field.getText().toString());
        assertTrue(password.isShowing());
    }

    @Test
    public void cashierOfTheStoreOpensTheMainScreenWithNameAndBranch() {
        MainActivity main = login();
        assertEquals("Maria Gomez", text(main, R.id.txtUserName));
        assertEquals("Sucursal: Tienda Centro", text(main, R.id.tvSucursal));
        assertEquals("in", prefs.getString("logIn", ""));
        // A successful login for cashier 101 saves logIn as in and Lid as 2.
        assertEquals("2", prefs.getString("Lid", ""));
    }

    @Test
    public void cashierNumberOneIsRefused() {
        configure();
        assertNull(tryLogin(openLogin(), "1"));
        // Cashier 1 gets a message and no screen is started.
        assertEquals("Usuario incorrecto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCashierNumberIsRequired() {
        configure();
        LoginActivity login = openLogin();
        login.findViewById(R.id.btLogIn).performClick();
        assertEquals("Obligatorio", ((EditText) login.findViewById(R.id.etUser)).getError().toString());
        // An empty number puts an error on the field and opens no dialog.
        assertNull(visibleDialog());
    }

    @Test
    public void serverThatDoesNotAnswerGivesConnectionError() {
        configure();
        // The test server listens only on 1433, so the store connection fails on 1434.
        prefs.edit().putString("dbPort", "1434").commit();
        assertNull(tryLogin(openLogin(), "101"));
        assertEquals("Error al conectar, vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeListShowsConfiguredStoreThenHqStoresAndPickingOneSwitchesTheStore() {
        configure();
        LoginActivity login = openLogin();
        login.findViewById(R.id.btStore).performClick();
        ListView stores = shown(login.store).findViewById(R.id.lvStores);
        List<String> shown = new ArrayList<>();
        for (View row : rows(stores)) {
            shown.add(((TextView) row.findViewById(R.id.tvSID)).getText() + " " + ((TextView) row.findViewById(R.id.tvSName)).getText());
        }
        // The configured store comes first with id 0, then HQ's stores with their ids. This is why
        // the same store can appear twice, once from each source.
        assertEquals(List.of("0 Tienda Centro", "1 Tienda Centro", "2 Tienda Norte"), shown);

        tap(stores, 2);
        assertNull(visibleDialog());
        assertEquals("Sucursal: Tienda Norte", text(login, R.id.txtSucursal));
        assertEquals("norte", prefs.getString("dbDB", ""));
        assertEquals("127.0.0.1", prefs.getString("dbServ", ""));
        assertEquals("1433", prefs.getString("dbPort", ""));
        // Picking Tienda Norte copies its server, database and port into the dbServ, dbDB and
        // dbPort settings, saves its id as StoreID and updates the branch shown.
        assertEquals("2", prefs.getString("StoreID", ""));
        // The stand-in does not hold that store's database, so the next login cannot open it
        assertNull(tryLogin(login, "101"));
        assertEquals("Error al conectar, vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
    }
}
