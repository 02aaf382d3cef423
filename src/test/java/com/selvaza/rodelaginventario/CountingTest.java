/*
 * Drives the two counting dialogs of PrepareActivity against the sample store and HQ databases,
 * then checks both what the dialogs show and the rows the counts leave behind. Each test starts
 * logged in as cashier 101 with inventory 0000041 open, which the store database holds as
 * PhysicalInventoryID 2. The private open helper shows the quantity dialog or the one-by-one
 * dialog, and the scan and registerUnknownCode helpers wait for each lookup to finish. The query
 * helper reads results back: PhysicalInventoryEntry rows from the store database, and
 * alias_temporales rows from the HQ database.
 */
package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Counting on inventory 0000041: with quantity, one by one, unknown codes, product search. */
public class CountingTest extends AppTestSupport {

    /**
     * Screen that holds the counting buttons. The HQ test reassigns it after logging in again, so
     * open always clicks on the newest screen.
     */
    private PrepareActivity prepare;

    @Before
    public void openTheInventory() {
        prepare = openInventory(login(), "0000041");
        // Opening the inventory shows the shared progress dialog while it loads, so no dialog is
        // used until that one closes.
        waitFor(() -> !PrepareActivity.progressDialog.isShowing());
    }

    @Test
    public void countWithQuantityShowsTheProductAndStoresTheCount() throws Exception {
        Dialog capture = open(R.id.btCapQuant);
        scan(capture, "7501004");
        assertEquals("Brocha 2 pulgadas", text(capture, R.id.tvQDesc));
        assertEquals("03 - Pintura", text(capture, R.id.tvQDept));
        assertEquals("-", text(capture, R.id.tvQAlias));
        assertEquals("B/. 1.10", text(capture, R.id.tvQCost));
        // Its sale ended in 2020, so the regular price shows, in grey
        assertEquals("B/. 2.50", text(capture, R.id.tvQPrice));
        assertEquals(Color.DKGRAY, ((TextView) capture.findViewById(R.id.tvQPrice)).getCurrentTextColor());
        // The count field starts empty for an item that has never been counted.
        assertEquals("0", text(capture, R.id.tvQCant));
        assertEquals("-", text(capture, R.id.tvQMarca));
        assertEquals("", text(capture, R.id.etConteo));

        EditText count = capture.findViewById(R.id.etConteo);
        count.setText("3");
        // The difference follows the typed count at once: 3 counted against the 0 shown gives 3,
        // and 3 at the cost of 1.10 gives B/.3.30. A positive difference shows in blue.
        assertEquals("3", text(capture, R.id.tvQDif));
        assertEquals("B/.3.30", text(capture, R.id.tvQCostDif));
        assertEquals(Color.BLUE, ((TextView) capture.findViewById(R.id.tvQDif)).getCurrentTextColor());
        capture.findViewById(R.id.btQSave).performClick();
        waitForToast("Se registró el artículo satisfactoriamente");
        // A first save for the item adds an entry for inventory 2 and ItemID 4 that holds the
        // count and 0 as the refreshed quantity.
        assertEquals(List.of("3.0 0.0"), query("tienda", "SELECT CONCAT(QuantityCounted, ' ', QuantityRefreshed)"
                + " FROM PhysicalInventoryEntry WHERE PhysicalInventoryID = 2 AND ItemID = ?", 4));

        // Counted again: the earlier count shows, and Enter in the count stores the new one
        scan(capture, "7501004");
        // The earlier count is loaded after the lookup, so the field is read only once it is no
        // longer empty.
        assertEquals("3", waitFor(() -> text(capture, R.id.etConteo).isEmpty() ? null : text(capture, R.id.etConteo)));
        count.setText("0");
        assertEquals("0", text(capture, R.id.tvQDif));
        // A zero difference shows in dark grey.
        assertEquals(Color.DKGRAY, ((TextView) capture.findViewById(R.id.tvQDif)).getCurrentTextColor());
        enter(count);
        waitForToast("Se actualizó el inventario satisfactoriamente");
        // The second save updates the same entry, so a single row with 0.0 remains.
        assertEquals(List.of("0.0"), query("tienda", "SELECT QuantityCounted FROM PhysicalInventoryEntry WHERE ItemID = ?", 4));
    }

    @Test
    public void aSaleRunningShowsTheSalePriceInBlueAndAliasesFindTheirItem() {
        Dialog capture = open(R.id.btCapQuant);
        scan(capture, "7501003");
        assertEquals("B/. 15.99", text(capture, R.id.tvQPrice));
        // 7501003 has a sale running, so the sale price replaces the regular one and shows in
        // blue.
        assertEquals(Color.BLUE, ((TextView) capture.findViewById(R.id.tvQPrice)).getCurrentTextColor());
        assertEquals("Glidden", text(capture, R.id.tvQMarca));
        assertEquals("PB-1", text(capture, R.id.tvQModelo));

        // Clearing before the next scan keeps fields of the previous product from carrying over.
        reset(capture);
        scan(capture, "0750100200017");
        assertEquals("Cinta aislante negra", text(capture, R.id.tvQDesc));
        assertEquals("0750100200017", text(capture, R.id.tvQAlias));
        // Scanning an alias loads its item: the code field is replaced by the item's own code, the
        // alias shows apart, and the item's earlier count of 40 fills the count.
        assertEquals("7501002", text(capture, R.id.etCodigo));
        assertEquals("40", text(capture, R.id.etConteo));

        // A temporary alias waiting at HQ finds its item too
        reset(capture);
        scan(capture, "999000111");
        assertEquals("Martillo 16 oz", text(capture, R.id.tvQDesc));
        // The alias field shows the scanned code, while the description shows the item the alias
        // points to.
        assertEquals("999000111", text(capture, R.id.tvQAlias));
    }

    @Test
    public void anEmptyCountOrACountWithNoProductIsNotSaved() throws Exception {
        Dialog capture = open(R.id.btCapQuant);
        scan(capture, "7501004");
        // Until a count is typed the save button stays disabled, and Enter in the count field
        // gives a message instead of saving.
        assertFalse(capture.findViewById(R.id.btQSave).isEnabled());
        EditText count = capture.findViewById(R.id.etConteo);
        enter(count);
        assertEquals("Debe ingresar la cantidad", ShadowToast.getTextOfLatestToast());

        // Once the screen is cleared no product is loaded, so a count typed is not taken
        reset(capture);
        ShadowToast.reset();
        count.setText("5");
        // With no product loaded, the count field takes no input and stays empty.
        assertEquals("", text(capture, R.id.etConteo));
        assertFalse(capture.findViewById(R.id.btQSave).isEnabled());
        enter(count);
        assertEquals("Debe ingresar la cantidad", ShadowToast.getTextOfLatestToast());
        // Neither attempt wrote an entry for item 4.
        assertEquals(List.of(), query("tienda", "SELECT ID FROM PhysicalInventoryEntry WHERE ItemID = ?", 4));
    }

    @Test
    public void aLookupOpensTheLostHqConnectionAgainOrSaysItFailed() throws Exception {
        // Closing the HQ connection that login opened forces the next lookup to reconnect, and the
        // product still loads.
        LoginActivity.HQconnect.close();
        Dialog capture = open(R.id.btCapQuant);
        scan(capture, "7501004");
        assertEquals("Brocha 2 pulgadas", text(capture, R.id.tvQDesc));

        // HQ out of reach from the login on
        prefs.edit().putString("HQPort", "1434").commit();
        // The new login reads the changed HQ port, and the inventory is opened again so that
        // prepare refers to the new screen.
        prepare = openInventory(start(MainActivity.class, tryLogin(openLogin(), "101")), "0000041");
        waitFor(() -> !PrepareActivity.progressDialog.isShowing());
        capture = open(R.id.btCapQuant);
        scan(capture, "7501004");
        assertEquals("Error al intentar actualizar, vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(capture, R.id.tvQDesc));
        // A failed lookup leaves the description empty and enables the code field and back button
        // again, so the user can rescan or leave.
        assertEquals(true, capture.findViewById(R.id.etCodigo).isEnabled());
        assertEquals(true, capture.findViewById(R.id.btQBack).isEnabled());
    }

    @Test
    public void countOneByOneAddsOneForEachScan() throws Exception {
        Dialog capture = open(R.id.btCapOne);
        scan(capture, "7501001");
        waitForToast("Se actualizó el inventario satisfactoriamente");
        // In the one-by-one dialog each scan saves at once. 7501001, counted at 10 before, becomes
        // 11. The difference is counted minus expected: 11 against 12 gives -1 in red, and -1
        // times the unit cost gives B/.-4.50.
        assertEquals("11", text(capture, R.id.tvQConteo));
        assertEquals("-1", text(capture, R.id.tvQDif));
        assertEquals(Color.RED, ((TextView) capture.findViewById(R.id.tvQDif)).getCurrentTextColor());
        assertEquals("B/.-4.50", text(capture, R.id.tvQCostDif));
        // Resetting the toasts lets the next waitForToast see the same message come again rather
        // than match the old one.
        ShadowToast.reset();
        scan(capture, "7501001");
        waitForToast("Se actualizó el inventario satisfactoriamente");
        assertEquals("12", text(capture, R.id.tvQConteo));
        assertEquals("0", text(capture, R.id.tvQDif));
        // Both scans update the existing entry to 12.0 instead of adding rows.
        assertEquals(List.of("12.0"), query("tienda", "SELECT QuantityCounted FROM PhysicalInventoryEntry WHERE ItemID = ?", 1));

        scan(capture, "7501004");
        waitForToast("Se registró el artículo satisfactoriamente");
        // An item not counted before gets a new entry that starts at 1.
        assertEquals(List.of("1.0"), query("tienda", "SELECT QuantityCounted FROM PhysicalInventoryEntry WHERE ItemID = ?", 4));
    }

    @Test
    public void anUnknownCodeCountedWithQuantityBecomesATemporaryAliasOfThePickedProduct() throws Exception {
        Dialog capture = open(R.id.btCapQuant);
        // Raises 7501001 from 10 to 11 so that the dialog already holds a count when the unknown
        // code is scanned.
        scan(capture, "7501001");
        EditText count = capture.findViewById(R.id.etConteo);
        assertEquals("10", waitFor(() -> count.getText().length() == 0 ? null : count.getText().toString()));
        count.setText("11");
        capture.findViewById(R.id.btQSave).performClick();
        waitForToast("Se actualizó el inventario satisfactoriamente");
        // The picked product, never counted, starts with an empty count, not the one before
        registerUnknownCode(capture, "123456789", "Brocha");
        assertEquals("123456789", text(capture, R.id.tvQAlias));
        // The scanned code becomes the alias, shown in blue, of the picked item 7501004.
        assertEquals(Color.BLUE, ((TextView) capture.findViewById(R.id.tvQAlias)).getCurrentTextColor());
        assertEquals("Brocha 2 pulgadas", text(capture, R.id.tvQDesc));
        assertEquals("", text(capture, R.id.etConteo));
        assertFalse(capture.findViewById(R.id.btQSave).isEnabled());
        count.setText("3");
        capture.findViewById(R.id.btQSave).performClick();
        waitForToast("Se registró el artículo satisfactoriamente");
        // Saving through a temporary alias writes one HQ row: item 4 with its code 7501004,
        // inventory 2, count 3.0, refreshed 0.0, store 0 and status 0.
        assertEquals(List.of("4 7501004 2 3.0 0.0 0 0"), query("hq", "SELECT CONCAT(ItemID, ' ', ItemLookupCode, ' ',"
                + " PhysicalInventoryID, ' ', QuantityCounted, ' ', QuantityRefreshed, ' ', StoreID, ' ', Status)"
                + " FROM alias_temporales WHERE Alias = ?", "123456789"));
    }

    @Test
    public void anUnknownCodeCountedOneByOneBecomesATemporaryAliasToo() throws Exception {
        Dialog capture = open(R.id.btCapOne);
        registerUnknownCode(capture, "555000", "Cinta");
        waitForToast("Se actualizó el inventario satisfactoriamente");
        // The Cinta search picks its first row, item 7501002 at 40 counted, and the one-by-one
        // dialog adds one for the scan, so the count shows 41. The HQ row stores item 2 with 41.0.
        assertEquals("41", text(capture, R.id.tvQConteo));
        assertEquals(List.of("2 41.0 0"), query("hq", "SELECT CONCAT(ItemID, ' ', QuantityCounted, ' ', StoreID)"
                + " FROM alias_temporales WHERE Alias = ?", "555000"));
    }

    @Test
    public void anUnknownCodeScannedDifferentlyTheSecondTimeIsNotAnAlias() throws Exception {
        Dialog capture = open(R.id.btCapQuant);
        // A product search first leaves the shared progress dialog not cancelable
        capture.findViewById(R.id.ivLookUp).performClick();
        ((EditText) shown(PrepareActivity.srchProd).findViewById(R.id.etSCodigo)).setText("Martillo");
        PrepareActivity.srchProd.findViewById(R.id.btSSearch).performClick();
        // The test waits for the search to finish so that the dialog is in the state the search
        // left it.
        waitFor(() -> !PrepareActivity.progressDialog.isShowing());
        PrepareActivity.srchProd.findViewById(R.id.btSCancel).performClick();
        scan(capture, "123456789");
        shown(PrepareActivity.war).findViewById(R.id.btYes).performClick();
        EditText again = shown(PrepareActivity.alias).findViewById(R.id.etACodigo);
        again.setText("987654321");
        enter(again);
        waitForToast("Los codigos no coinciden");
        // A second code that differs closes both the alias dialog and the progress dialog and
        // gives back the code field. Nothing is written to HQ under either code.
        assertFalse(PrepareActivity.alias.isShowing());
        assertFalse(PrepareActivity.progressDialog.isShowing());
        assertEquals(true, capture.findViewById(R.id.etCodigo).isEnabled());
        assertEquals(List.of(), query("hq", "SELECT ID FROM alias_temporales WHERE Alias = ?", "987654321"));
    }

    @Test
    public void productSearchFindsByCodeDescriptionOrAliasAndLoadsThePick() {
        Dialog capture = open(R.id.btCapQuant);
        capture.findViewById(R.id.ivLookUp).performClick();
        Dialog search = shown(PrepareActivity.srchProd);
        EditText criterion = search.findViewById(R.id.etSCodigo);
        search.findViewById(R.id.btSSearch).performClick();
        // An empty criterion is refused with a message before any query runs.
        assertEquals("Debe ingresar un criterio de búsqueda...", ShadowToast.getTextOfLatestToast());

        criterion.setText("zzz");
        search.findViewById(R.id.btSSearch).performClick();
        // When nothing matches, the warning dialog names the criterion, and its OK button closes
        // it.
        assertEquals("Este producto no existe: zzz", waitFor(() -> PrepareActivity.war.isShowing() ? text(PrepareActivity.war, R.id.tvWDescrip) : null));
        PrepareActivity.war.findViewById(R.id.btWOk).performClick();

        // By code prefix, the most stocked first; an item out of stock shows its quantity in red
        ListView list = search.findViewById(R.id.lvSInvents);
        criterion.setText("7501");
        search.findViewById(R.id.btSSearch).performClick();
        assertEquals(List.of("7501002", "7501001", "7501003", "7501004"), waitFor(() -> list.getAdapter() == null ? null : column(list, R.id.tvPCodigo)));
        // The fourth row, 7501004, is the one whose quantity shows in red.
        assertEquals(Color.RED, ((TextView) rows(list).get(3).findViewById(R.id.tvPCant)).getCurrentTextColor());
        criterion.setText("Pintura");
        search.findViewById(R.id.btSSearch).performClick();
        // A description search, read once the list holds its single match.
        assertEquals(List.of("Pintura blanca galon"), waitFor(() -> list.getAdapter().getCount() == 1 ? column(list, R.id.tvPDesc) : null));
        criterion.setText("07501");
        search.findViewById(R.id.btSSearch).performClick();
        // 07501 matches the alias of 7501002, which fills the alias column. Waiting on the code
        // column tells the new results apart from the previous list.
        assertEquals(List.of("0750100200017"), waitFor(() -> column(list, R.id.tvPCodigo).contains("7501002") ? column(list, R.id.tvPAlias) : null));

        tap(list, 0);
        Dialog quest = shown(PrepareActivity.quest);
        assertEquals("¿Desea agregar este item: 7501002 - Cinta aislante negra al inventario?", text(quest, R.id.tvQuest));
        quest.findViewById(R.id.btYes).performClick();
        // Yes closes the search and loads the picked item into the capture dialog, with its code
        // in the code field as if it had been scanned.
        assertFalse(search.isShowing());
        assertEquals("Cinta aislante negra", waitFor(() -> text(capture, R.id.tvQDesc).isEmpty() ? null : text(capture, R.id.tvQDesc)));
        assertEquals("7501002", text(capture, R.id.etCodigo));
    }

    /**
     * Clicks a counting button and returns its dialog once it shows: btCapQuant gives the quantity
     * dialog, and any other button gives the one-by-one dialog.
     */
    private Dialog open(int button) {
        prepare.findViewById(button).performClick();
        return shown(button == R.id.btCapQuant ? PrepareActivity.capConCant : PrepareActivity.cap1en1);
    }

    // The clear button twice: the code first, then every field
    private void reset(Dialog capture) {
        capture.findViewById(R.id.ibClear).performClick();
        capture.findViewById(R.id.ibClear).performClick();
    }
}
