/*
 * Tests the diary tab's month grid and day list after two body parts are planned: one is planned
 * on the server and one through the app. The helpers read the adapters directly: cellOf finds the
 * grid position of a date, dots lists the colour drawables a cell shows, and row builds a list
 * row. The test moves to the next month and back, checks the dots and rows against the treatment
 * rows that StubServer stored, and starts a treatment from the list.
 */
package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.fragments.body.TreatmentDriver.*;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import stubserver.StubServer;
import support.AppDriver;
import ui.fragments.body.TreatmentBeforeStartFragment;
import utils.Utils;
import utils.global.DiaryDayDate;

@RunWith(RobolectricTestRunner.class)
public class DiaryFragmentTest {

    @Rule
    public final TestRule mTimeZone = restoringTimeZone();

    /** The grid position of a day of the month shown. */
    private static int cellOf(GridView grid, LocalDate day) {
        // Loops with no end test, so the day must appear in the grid. Both month and year are
        // checked because the grid also shows spill-over days from the months on either side.
        for (int i = 0; ; i++) {
            DiaryDayDate cell = (DiaryDayDate) grid.getAdapter().getItem(i);
            if (cell.getDayOfMonth() == day.getDayOfMonth() && cell.isOfThisMonthAndYear(day.getMonthValue(), day.getYear())) {
                return i;
            }
        }
    }

    /** The dots that a grid cell shows, by the body part colours they carry. */
    private static String dots(GridView grid, int position) {
        // Builds a fresh view from the adapter instead of reading one already on screen.
        View cell = grid.getAdapter().getView(position, null, grid);
        String dots = "";
        for (int id : new int[] {R.id.imgEventOne, R.id.imgEventTwo, R.id.imgEventThree}) {
            ImageView dot = cell.findViewById(id);
            // Each visible dot adds its drawable resource id and a space. A cell with the back and
            // face dots gives "<back id> <face id> ", and a cell with none gives "".
            dots += dot.getVisibility() == View.VISIBLE ? shadowOf(dot.getDrawable()).getCreatedFromResId() + " " : "";
        }
        return dots;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static LocalDate day(Map<String, Object> treatment) {
        // Dates are stored as yyyyMMdd, for example "20240315".
        return LocalDate.parse(treatment.get("TreatmentDate").toString(), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String month(LocalDate day) {
        // Goes through java.sql.Date because the app's formatter takes a java.util.Date.
        return Utils.convertDateToStringInMonthAndYearDisplayFormat(java.sql.Date.valueOf(day));
    }

    @Test
    public void monthGridShowsTheTreatmentsAndStartsADaysTreatment() throws Exception {
        // Fixes the local time at 10:00, so "today" does not change during the test.
        setLocalTime(10, 0);
        String email = "diary@example.com";
        AppDriver.createAccount(email, PASSWORD, 5);
        // Body part 2 is planned on the server from today, before login, so it arrives with the
        // user's data.
        planOnServer(email, 2, today());
        Activity main = AppDriver.logIn(AppDriver.startToLogin(), email, PASSWORD);
        plan(main, R.id.btn_BodyPart_face, 6, 2).findViewById(R.id.btnYes).performClick();
        assertTrue(top(main) instanceof DiaryFragment);

        GridView grid = (GridView) view(main, R.id.gv_diary_calendarGrid);
        ListView list = (ListView) view(main, R.id.lv_diary_dayTreatmentsList);
        assertEquals(month(today()), text(main, R.id.tv_diary_currentMonth));
        // Today shows both dots, back first and then face, and its day list has one row for each.
        assertEquals(R.drawable.shape_back + " " + R.drawable.shape_face + " ", dots(grid, cellOf(grid, today())));
        assertEquals(2, list.getAdapter().getCount());

        // Next month: the day of the first treatments there.
        LocalDate next = today().plusMonths(1);
        // Finds the first face treatment, body part 1, that falls in next month; the list row
        // below reads "Face".
        Map<String, Object> treatment = StubServer.userRows(email, "TREATMENTS").stream()
                .filter(t -> t.get("TreatmentBodyPartId").equals(1) && day(t).getMonth() == next.getMonth()).findFirst().get();
        click(main, R.id.img_diary_nextMonth);
        assertEquals(month(next), text(main, R.id.tv_diary_currentMonth));
        assertEquals(R.drawable.shape_back + " " + R.drawable.shape_face + " ", dots(grid, cellOf(grid, day(treatment))));
        // Clicking the cell selects that day, and the list then shows the treatments of that day.
        grid.performItemClick(null, cellOf(grid, day(treatment)), 0);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the face treatment, with its number from the server row followed by "#".
        assertEquals("Face " + treatment.get("TreatmentNumber") + "#",
                ((TextView) row(list, 1).findViewById(R.id.tv_treatmentListCell_bodyPartAndTreatmentNumber)).getText().toString());

        click(main, R.id.img_diary_previousMonth);
        assertEquals(month(today()), text(main, R.id.tv_diary_currentMonth));

        // Starting the face row's treatment opens the pre-start screen for that body part.
        row(list, 1).findViewById(R.id.btn_treatmentListCell_startTreatment).performClick();
        assertTrue(top(main) instanceof TreatmentBeforeStartFragment);
        assertEquals("FACE", text(main, R.id.tv_treatmentBefore_bodyPart));
    }
}
