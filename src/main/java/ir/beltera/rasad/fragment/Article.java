package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.e;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.a.b.a.c;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.Logo;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.ArticleObject;
import ir.beltera.rasad.tools.FormatHelper;

public class Article extends e {

    private com.google.firebase.a.a_2 mFirebaseAnalytics;
    public static Context myContext;
    public int id = 0;
    d_2 imageLoader;
    c_2 options;
    public static boolean active = false;
    String shareBody="";
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    public static void Done() {
        Activity ВАЩ = (Activity) Article.myContext;
        ВАЩ.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_article);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        myContext = this;

        // 16: show the custom action bar view
        getSupportActionBar().b(16);
        getSupportActionBar().a(true);
        getSupportActionBar().a(R.layout.ly_actionbar3);

        View mCustomView = getSupportActionBar().a();

        mFirebaseAnalytics = com.google.firebase.a.a_2.a(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash .a(e);
            }
        });


        final TextView te = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView_menu_title = (TextView) mCustomView.findViewById(R.id.textView_menu_title);
        textView_menu_title.setText("اطلاعیه");

        options = new c_2.a_2()
                .c(true)
                .b(true)
                .a(d.EXACTLY)
                .a(true)
                .a();

        e_2 config = new e_2.a_2(this)
                .a(options)
                .b(10)
                .a(5)
                .a(new c())
                .a()
                .b();

        imageLoader = d_2.a();

        imageLoader.a(config);


        String id2 = getIntent().getStringExtra("id");
        id = Integer.parseInt(id2);
        Log.e("id22", id2 + ":" + id);


        ArticleObject aa = MyApp.db.getArticle(" WHERE id=" + id).get(0);
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        if (aa.photo != null && aa.photo.length() > 0 && !aa.photo.equals("null"))
            imageLoader.a(MyApp.BaseUrlImage + "image/" + aa.photo, imageView);


        TextView name = (TextView) findViewById(R.id.textView2);
        name.setText(aa.title);

        TextView date = (TextView) findViewById(R.id.textView20);
        date.setText(aa.cdate);

        TextView des = (TextView) findViewById(R.id.textView1);
        des.setText(aa.des);


        shareBody="«"+aa.title+"»\n"+"تاریخ خبر: "+FormatHelper.toPersianNumber(aa.cdate)+"\n\n"+aa.des;

        ImageButton shareBtn = (ImageButton) findViewById(R.id.RelativeLayout_sharebtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (!Main.active) {
            Intent intent = new Intent(this, Logo.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

}
