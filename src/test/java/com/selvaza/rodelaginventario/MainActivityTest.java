/*
 * Drives the main screen under Robolectric against seeded databases reached through query under
 * the names "tienda" and "hq". Each test checks both what the views show and the rows an action
 * leaves behind. Each test logs in first, then clicks buttons and reads the dialogs that
 * MainActivity keeps in static fields (cr, se) or the one dialog currently visible. The create and
 * search tests check inventory codes and their entry counts. The alias tests work on the report of
 * pending rows in alias_temporales, which pendingAlias inserts. List contents arrive after the
 * click, so assertions wait for them through waitFor.
 */
package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: log out, create an inventory, find and open one, the temporary alias report. */
public class MainActivityTest extends AppTestSupport {

    @Test
    public void logOutGoesBackToLoginMarkedOutWithTheUserKept() {
        MainActivity main = login();
        main.findViewById(R.id.btCerrar).performClick();
        assertTrue(main.isFinishing());
        // Logging out sets the "logIn" preference to "out", yet the login screen it starts still
        // shows user 101, so only the session flag is dropped.
        assertEquals("out", prefs.getString("logIn", ""));
        LoginActivity login = start(LoginActivity.class, nextStarted());
        assertEquals("101", text(login, R.id.etUser));
    }

    @Test
    public void createProposesTheNextCodeAndOpensTheNewInventory() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btCreate).performClick();
        Dialog create = shown(MainActivity.cr);
        // The last stored code is 0000041, so the proposed code is that value plus one, padded
        // back to seven digits: 0000042.
        assertEquals("0000041", text(create, R.id.tvLastCode));
        assertEquals("0000042", text(create, R.id.etICodigo));
        ((EditText) create.findViewById(R.id.etIDescrip)).setText("Conteo de electricidad");
        create.findViewById(R.id.btICreate).performClick();

        // The new inventory opens on the inventory screen with zero entries and is stored with
        // Status 0.
        PrepareActivity prepare = start(PrepareActivity.class, nextStarted());
        assertFalse(create.isShowing());
        assertEquals("0000042", text(prepare, R.id.tvPCode));
        assertEquals("Descripción: Conteo de electricidad", text(prepare, R.id.tvPDesc));
        assertEquals("0", text(prepare, R.id.tvPQuant));
        assertEquals(List.of("0"), query("tienda", "SELECT Status FROM PhysicalInventory WHERE Code = ?", "0000042"));
    }

    @Test
    public void createRequiresCodeAndDescription() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btCreate).performClick();
        Dialog create = shown(MainActivity.cr);
        EditText code = create.findViewById(R.id.etICodigo);
        // Emptying the proposed code leaves both fields blank, so both get the "Obligatorio" error
        // from one click.
        code.setText("");
        create.findViewById(R.id.btICreate).performClick();
        assertEquals("Obligatorio", code.getError().toString());
        assertEquals("Obligatorio", ((EditText) create.findViewById(R.id.etIDescrip)).getError().toString());
        // Waiting a full second and finding no started activity shows the click started nothing,
        // and the row count stays at the fixture's two inventories.
        assertNull(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1000));
        assertEquals(List.of("2"), query("tienda", "SELECT COUNT(*) FROM PhysicalInventory"));
    }

    @Test
    public void nextCodeKeepsTheLastSevenDigitsAndNeedsADigitCode() {
        login();
        // A code longer than seven digits keeps its last seven, 2345678, which plus one gives
        // 2345679.
        MainActivity.CrearInvent("12345678");
        assertEquals("2345679", text(shown(MainActivity.cr), R.id.etICodigo));
        // Cancel dismisses the dialog before CrearInvent is called again.
        MainActivity.cr.findViewById(R.id.btICancel).performClick();
        // With no inventory yet the app shows "sin codigo" and proposes nothing
        MainActivity.CrearInvent("sin codigo");
        assertEquals("sin codigo", text(shown(MainActivity.cr), R.id.tvLastCode));
        assertEquals("", text(MainActivity.cr, R.id.etICodigo));
    }

    @Test
    public void searchListsOpenInventoriesWithTheirCountsAndOpensOne() {
        MainActivity main = login();
        main.findViewById(R.id.btSearch).performClick();
        ListView list = shown(MainActivity.se).findViewById(R.id.lvSInvents);
        waitFor(() -> list.getAdapter());
        // Only 0000041 is listed here, and the number after the code is its entry count, 2.
        assertEquals(List.of("0000041 2"), codesAndCounts(list));

        // A long press asks whether to open the inventory, and answering yes starts
        // PrepareActivity on it.
        longPress(list, 0);
        Dialog quest = visibleDialog();
        assertEquals("¿Desea ingresar al inventario: 0000041 - Conteo de ferreteria ?", text(quest, R.id.tvQuest));
        quest.findViewById(R.id.btYes).performClick();
        PrepareActivity prepare = start(PrepareActivity.class, nextStarted());
        assertEquals("0000041", text(prepare, R.id.tvPCode));
        assertEquals("Descripción: Conteo de ferreteria", text(prepare, R.id.tvPDesc));
    }

    @Test
    public void searchNarrowsByCodeOrDescriptionPrefixAndClearingReloads() throws Exception {
        // A third inventory with Status 0 and no entries is inserted before login, so the first
        // load already holds it, listed ahead of 0000041.
        query("tienda", "INSERT INTO PhysicalInventory (Code, Description, Status, OpenTime) VALUES (?, ?, 0, ?)",
                "0000043", "Revision de pintura", "2026-12-10 08:00:00");
        MainActivity main = login();
        main.findViewById(R.id.btSearch).performClick();
        Dialog search = shown(MainActivity.se);
        ListView list = search.findViewById(R.id.lvSInvents);
        assertEquals(List.of("0000043 0", "0000041 2"), waitFor(() -> list.getAdapter() == null ? null : codesAndCounts(list)));

        EditText criterion = search.findViewById(R.id.etSCodigo);
        // Searching with an empty criterion only flags the field.
        search.findViewById(R.id.btSSearch).performClick();
        assertEquals("Ingrese un criterio de busqueda", criterion.getError().toString());

        // "Rev" matches the start of 0000043's description only, while "000004" matches the start
        // of both codes.
        criterion.setText("Rev");
        search.findViewById(R.id.btSSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("0000043 0"), codesAndCounts(list));
        criterion.setText("000004");
        search.findViewById(R.id.btSSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // "Zeta" matches nothing; the clear icon then empties the field and brings back the full
        // list of two.
        criterion.setText("Zeta");
        search.findViewById(R.id.btSSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.findViewById(R.id.ivClear).performClick();
        assertEquals("", criterion.getText().toString());
        assertEquals(List.of("0000043 0", "0000041 2"), waitFor(() -> list.getAdapter().getCount() == 2 ? codesAndCounts(list) : null));
    }

    @Test
    public void aliasReportRegistersAPendingAliasAndReloadsTheOthersOnce() throws Exception {
        // Each alias is added at index 0, so others holds the thirty in reverse order of
        // insertion, the order the report must show once 999000111 leaves it.
        List<String> others = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            pendingAlias("88800" + (1000 + i), 0, 2);
            others.add(0, "88800" + (1000 + i));
        }
        MainActivity main = login();
        ListView list = openAliasReport(main);
        // 999000111 is the pending alias already in the fixture, for product 7501001 in inventory
        // 0000041, with a cost of 4.50 in store Tienda Centro.
        int position = rowWith(list, R.id.tvAAlias, "999000111");
        View row = rows(list).get(position);
        assertEquals("Tienda Centro", ((TextView) row.findViewById(R.id.tvAStore)).getText().toString());
        assertEquals("B/. 4.50", ((TextView) row.findViewById(R.id.tvACosto)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvAInvent)).getText().toString().startsWith("Invent: 0000041 - Conteo de ferreteria - 2026-12-01"));

        longPress(list, position);
        Dialog question = visibleDialog();
        assertEquals("¿Desea asociar este alias 999000111 a este producto 7501001 ?", text(question, R.id.tvQuest));
        // Registering writes the alias into the hq Alias table for ItemID 1 and sets its
        // alias_temporales Status to 1, after which the report shows only the thirty others.
        question.findViewById(R.id.btReg).performClick();
        waitForToast("Se registro el Alias");
        assertFalse(question.isShowing());
        assertEquals(List.of("1"), query("hq", "SELECT ItemID FROM Alias WHERE Alias = ?", "999000111"));
        assertEquals(List.of("1"), query("hq", "SELECT Status FROM alias_temporales WHERE Alias = ?", "999000111"));
        waitFor(() -> list.getAdapter().getCount() == 30);
        // A second load, had one started, would land meanwhile with an adapter of its own
        Object loaded = list.getAdapter();
        // The supplier never yields a value, so this call spends its full second; finding the same
        // adapter object afterwards shows no later load replaced it.
        waitFor(() -> null, 1000);
        assertSame(loaded, list.getAdapter());
        assertEquals(others, column(list, R.id.tvAAlias));
    }

    @Test
    public void theReportOpenedAgainWhileItStillLoadsListsEveryPendingAlias() throws Exception {
        // The 200 inserted plus the fixture's 999000111 make 201 pending aliases, and the report
        // is closed with btRBack and opened again while the first load may still run.
        for (int i = 1; i <= 200; i++) {
            pendingAlias("88800" + (1000 + i), 0, 2);
        }
        MainActivity main = login();
        main.findViewById(R.id.btReport).performClick();
        visibleDialog().findViewById(R.id.btRBack).performClick();
        ListView list = openAliasReport(main);
        // Both loads run at once, and each lists them all, each once
        waitFor(() -> list.getAdapter().getCount() == 201);
        // Putting the aliases into a HashSet and still counting 201 shows that the two overlapping
        // loads listed no alias twice.
        assertEquals(201, new HashSet<>(column(list, R.id.tvAAlias)).size());
    }

    @Test
    public void aliasRowsFallBackToDefaultStoreAndNoInventoryEachOnItsOwn() throws Exception {
        // In reverse insertion order the rows are 777000002 (store 1), 777000001 (store 9,
        // inventory 99) and the fixture's 999000111, so only the middle row shows Default and an
        // empty inventory code and description.
        pendingAlias("777000001", 9, 99);
        pendingAlias("777000002", 1, 2);
        ListView list = openAliasReport(login());
        assertEquals(List.of("Tienda Centro", "Default", "Tienda Centro"), column(list, R.id.tvAStore));
        assertTrue(column(list, R.id.tvAInvent).get(1).startsWith("Invent: - - 2026-12-02"));
    }

    @Test
    public void aliasReportDeletesAnAliasOnceConfirmed() throws Exception {
        pendingAlias("888000222", 0, 2);
        MainActivity main = login();
        ListView list = openAliasReport(main);
        // The newest row, 888000222 with store 0, shows the Default store.
        assertEquals("Default", column(list, R.id.tvAStore).get(0));

        // The last pending alias too: the list is then empty
        for (String alias : List.of("888000222", "999000111")) {
            longPress(list, rowWith(list, R.id.tvAAlias, alias));
            visibleDialog().findViewById(R.id.btDel).performClick();
            Dialog confirm = visibleDialog();
            assertEquals("¿Seguro que desea eliminar este Alias: " + alias + " ?", text(confirm, R.id.tvQuest));
            // Toasts are reset on each pass so that waitForToast cannot match the toast left by
            // the previous deletion.
            ShadowToast.reset();
            confirm.findViewById(R.id.btYes).performClick();
            waitForToast("Se ha eliminado el alias satisfactoriamente");
            // The row is removed from alias_temporales, not just given another Status.
            assertEquals(List.of(), query("hq", "SELECT ID FROM alias_temporales WHERE Alias = ?", alias));
            waitFor(() -> !column(list, R.id.tvAAlias).contains(alias));
        }
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Every alias added here is pending (Status 0) for ItemID 2 and lookup code 7501002, with a
     * unit cost of 0.65 and a fixed creation time; only the alias, store and inventory vary.
     */
    private void pendingAlias(String alias, int store, int inventory) throws Exception {
        query("hq", "INSERT INTO alias_temporales (ItemID, Alias, ItemLookupCode, PhysicalInventoryID, Description,"
                + " QuantityCounted, QuantityRefreshed, Costo, StoreID, DateCreated, Status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                2, alias, "7501002", inventory, "Cinta aislante negra", 5, 40, 0.65, store, "2026-12-02 10:00:00", 0);
    }

    /**
     * Opens the report from the main screen and returns once its list has an adapter, which may
     * still be filling.
     */
    private ListView openAliasReport(MainActivity main) {
        main.findViewById(R.id.btReport).performClick();
        ListView list = visibleDialog().findViewById(R.id.lvAlias);
        waitFor(() -> list.getAdapter());
        return list;
    }

    /**
     * Renders each search row as its code and entry count joined by a space, for example "0000041
     * 2".
     */
    private List<String> codesAndCounts(ListView list) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) {
            shown.add(((TextView) row.findViewById(R.id.tvSCod)).getText() + " " + ((TextView) row.findViewById(R.id.tvSQuant)).getText());
        }
        return shown;
    }
}
