/*
 * Binds a single template-10 holder from each of three feed adapters first to a section with one
 * article group and then to one with three. The first binding hides the third group row; the
 * second must show the second, third and fourth rows again, so a reused holder cannot keep rows
 * hidden from its previous section.
 */
package efc.net.efcspace.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import efc.net.efcspace.R;
import efc.net.efcspace.entity.ArticleGroup;
import efc.net.efcspace.entity.Record;

/** The feeds' 技术前沿 section rows (template 10), whose holders are reused between sections. */
@RunWith(RobolectricTestRunner.class)
public class SectionRowsTest {

    @Test
    public void aReusedSectionRowShowsEveryGroupOfItsNewSection() {
        Context context = RuntimeEnvironment.getApplication();
        // The app theme is applied before inflating, so the row layouts can resolve their theme
        // attributes.
        context.setTheme(R.style.AppTheme);
        ArrayList<Record> rows = new ArrayList<>(Arrays.asList(section(1), section(3)));
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.Adapter[] adapters = {new TuijianAdapter(context, rows), new DiscoverAdapter(context, rows),
                new PublishAdapter(context, rows)};
        for (RecyclerView.Adapter adapter : adapters) {
            // The holder is created for view type 10 directly and reused for both positions, as a
            // recycled row would be.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 10);
            adapter.bindViewHolder(holder, 0);
            // With one article group the third group row is hidden.
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_jsqy_item3).getVisibility());
            adapter.bindViewHolder(holder, 1);
            for (int id : new int[]{R.id.ll_jsqy_item2, R.id.ll_jsqy_item3, R.id.ll_jsqy_item4}) {
                // The adapter's name is the message, so a failure shows which adapter left a row
                // hidden.
                assertEquals(adapter.getClass().getSimpleName(), View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
            }
        }
    }

    /**
     * Builds a template-10 row with the given number of article groups, each with a numbered title
     * and the other fields left unset.
     */
    private static Record section(int groups) {
        Record record = new Record();
        record.templateId = 10;
        record.articleTitle = "技术前沿";
        record.articleGroups = new ArticleGroup[groups];
        for (int i = 0; i < groups; i++) {
            record.articleGroups[i] = new ArticleGroup();
            record.articleGroups[i].title = "第" + (i + 1) + "篇";
        }
        return record;
    }
}
