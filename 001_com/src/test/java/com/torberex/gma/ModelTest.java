package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.client.MessagePopupActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.EditNode;
import com.torberex.gma.client.model.MatrixNode;
import com.torberex.gma.client.model.PhantomFormFieldNode;
import com.torberex.gma.client.model.PhantomMatrixNode;
import com.torberex.gma.client.model.ScrollGridNode;
import com.torberex.gma.client.model.ValueListNode;
import com.torberex.gma.client.model.ValueNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** The node tree that the AUI orders of a program build, as the activity joins it. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    private void run(File program) {
        host.start(AppRunner.launchIntent().putExtra("PATH", program.getPath()));
    }

    @Test
    public void aMatrixBuildsItsLinesFromItsValuesAndPhantomsStayHidden() {
        run(new File(ConnectionsTest.APPS, "matrix.42r"));
        screen.waitFor("plum");
        GeneroNativeActivity activity = (GeneroNativeActivity) host.getFrontActivity();
        AbstractNode grid = activity.getCurrentApplication().getNodesManager().getNode(3);
        assertTrue(grid instanceof ScrollGridNode);
        MatrixNode matrix = grid.getFirstChild(MatrixNode.class);
        assertEquals("fruit", matrix.getAuiColName());
        assertTrue(matrix.getFirstChild(EditNode.class) != null);
        ValueListNode values = matrix.getFirstChild(ValueListNode.class);
        assertEquals(3, values.getChildren(ValueNode.class).size());
        // each line shows its own value; the current row is the matrix's
        for (String fruit : new String[] {"apple", "pear", "plum"}) {
            assertTrue(fruit, screen.find(EditText.class, fruit) != null);
        }
        assertEquals(1, matrix.getAuiCurrentRow());
        assertEquals("pear", values.getChild(ValueNode.class, matrix.getAuiCurrentRow()).getAuiValue());
        AbstractNode form = activity.getCurrentApplication().getNodesManager().getNode(2);
        assertNull(form.getFirstChild(PhantomMatrixNode.class).getController());
        assertNull(form.getFirstChild(PhantomFormFieldNode.class).getController());
    }

    @Test
    public void aCanvasIsReportedAsUnsupportedAndEndsTheProgram() {
        run(new File("src/test/resources/programs/canvas.42r").getAbsoluteFile());
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof MessagePopupActivity, Duration.ofSeconds(30)));
        assertTrue(AppRunner.screenText(host), screen.find(TextView.class, "Unsupported feature detected: Canvas") != null);
    }
}
