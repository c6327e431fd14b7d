/*
 * Shows tips for saving mobile data as expandable sections in a RecyclerView. buildSections fills
 * the sections list with seven titled groups of string resources, and initData gives that list to
 * an ExpandableAdapter on the rv_buzhou list. The screen uses the activity_huiyuan layout with its
 * toolbar set as the action bar.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.ExpandableAdapter;
import com.lanvinia.flowcat.adapter.ExpandableSectionAdapter;
import com.lanvinia.flowcat.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class JiqiaoActivity extends BaseActivity {


    private Toolbar toolbar;

    private RecyclerView stepList;

    /**
     * Each Section pairs a heading with its item strings; the order of adds is the order on
     * screen.
     */
    private List<ExpandableSectionAdapter.Section<String, String>> sections = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ExpandableAdapter guideAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Color.parseColor("#00000000"));
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);

        initData();

    }

    private void initData() {
        stepList = (RecyclerView) findViewById(R.id.rv_buzhou);

        // buildSections appends and never clears, so calling initData twice on one instance would
        // add every section again.
        buildSections();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stepList.setLayoutManager(layoutManager);
        // setSections runs only when the adapter is first created; after that the adapter keeps
        // the list built here.
        if (guideAdapter == null) {
            guideAdapter = new ExpandableAdapter();
            guideAdapter.setSections(sections);
        }

        stepList.setAdapter(guideAdapter);

    }

    private void buildSections() {

        // The loop and index checks add the seven sections in a fixed order, 0 through 6, holding
        // 3, 2, 1, 1, 1, 1 and 1 items, ten strings in all.
        for (int i = 0; i < 7; i++) {
            if (i == 0){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.first));
                sectionItems.add(getString(R.string.second));
                sectionItems.add(getString(R.string.third));
                sections.add(new ExpandableSectionAdapter.Section<>("一、擒贼先擒王", sectionItems));
            }else if (i == 1){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.forth));
                sectionItems.add(getString(R.string.five));
                sections.add(new ExpandableSectionAdapter.Section<>("二、省流量的系统设置，请注意了！", sectionItems));
            }else if (i == 2){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.six));
                sections.add(new ExpandableSectionAdapter.Section<>("三、养成“清空”运存的好习惯", sectionItems));
            }else if (i == 3){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.seven));
                sections.add(new ExpandableSectionAdapter.Section<>("四、使用Chrome流量节省程序", sectionItems));
            }else if (i == 4){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.eight));
                sections.add(new ExpandableSectionAdapter.Section<>("五、设置流量限制、限制背景流量消耗、揪出高消耗应用", sectionItems));
            }else if (i == 5){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.nine));
                sections.add(new ExpandableSectionAdapter.Section<>("六、使用离线地图", sectionItems));
            }else if (i == 6){
                List<String> sectionItems = new ArrayList<>();
                sectionItems.add(getString(R.string.ten));
                sections.add(new ExpandableSectionAdapter.Section<>("七、养成好习惯", sectionItems));
            }
        }
    }
}
