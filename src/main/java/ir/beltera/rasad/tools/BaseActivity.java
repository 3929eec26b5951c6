package ir.beltera.rasad.tools;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.MenuAdapter;
import ir.beltera.rasad.fragment.About;
import ir.beltera.rasad.fragment.ArticleList;
import ir.beltera.rasad.fragment.ContactUs;
import ir.beltera.rasad.fragment.Dashboard;
import ir.beltera.rasad.fragment.Main;
import ir.beltera.rasad.object.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with the right-hand drawer (Main, Main2, FaList, NPaper, TagNews). myContext
 * and active are static, so those screens share one slot. The others open only above Main, so
 * active (read as Main.active) is true from onStart of any of them until Main's onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    public static Context myContext;
    public static boolean active = false;
    public DrawerLayout mDrawerLayout;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this instanceof Main) active = false;
    }

    /**
     * Fills the drawer list R.id.listView_menu; a row closes the drawer and opens its screen.
     */
    public void initNavRight() {
        String[] titles = {"علاقمندی ها", "اطلاعیه ها", "تماس با ما", "درباره ما"};
        final Class[] screens = {Dashboard.class, ArticleList.class, ContactUs.class, About.class};
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < titles.length; i++) {
            MenuItem item = new MenuItem();
            item.title = titles[i];
            items.add(item);
        }
        ListView listView_menu = (ListView) findViewById(R.id.listView_menu);
        listView_menu.setAdapter(new MenuAdapter(this, R.layout.ly_menu_item, items));
        listView_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                startActivity(new Intent(BaseActivity.this, screens[position]));
            }
        });
    }
}
