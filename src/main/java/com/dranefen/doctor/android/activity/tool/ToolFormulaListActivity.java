/*
 * Shows the menu of medical calculation formulas: each of twelve text entries opens its own
 * calculator screen when tapped. onCreate attaches the layout, initViews looks up the twelve
 * entries by id into fields, initEvents gives each one a click listener, and init sets the header
 * title and back arrow. Every listener does nothing but start one activity class. Adding a formula
 * therefore means a new field, a lookup, a listener and a matching entry in the layout.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;

/**
 * 医学计算公式列表
 */
public class ToolFormulaListActivity extends BaseActivity {
    /**
     * One field per menu entry. Each is filled in initViews and read in initEvents, so a field
     * added here needs both a lookup and a listener.
     */
    private TextView mTvFormulaMdrd;
    private TextView mTvFormulaCkdepi;
    private TextView mTvFormulaSszs;
    private TextView mTvFormulaNnpxfs;
    private TextView mTvFormulaXjzhl;
    private TextView mTvFormulaJzgnd;
    private TextView mTvFormulaNsjgb;
    private TextView mTvFormulaTxcfx;
    private TextView mTvFormulaCysgn;
    private TextView mTvFormulaTbmj;
    private TextView mTvFormulaFmtxns;
    private TextView mTvFormulaFmtxjg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate so that any view lookup made during
        // super.onCreate already finds these ids.
        setContentView(R.layout.activity_formula);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Base view setup runs first. The casts then assume each id is a TextView in
        // activity_formula, and an id absent from the layout leaves its field null.
        super.initViews();
        mTvFormulaMdrd = (TextView) findViewById(R.id.formula_mdrd);
        mTvFormulaCkdepi = (TextView) findViewById(R.id.formula_ckdepi);
        mTvFormulaSszs = (TextView) findViewById(R.id.formula_sszs);
        mTvFormulaNnpxfs = (TextView) findViewById(R.id.formula_nnpxfs);
        mTvFormulaXjzhl = (TextView) findViewById(R.id.formula_xjzhl);
        mTvFormulaJzgnd = (TextView) findViewById(R.id.formula_jzgnd);
        mTvFormulaTxcfx = (TextView) findViewById(R.id.formula_txcfx);
        mTvFormulaNsjgb = (TextView) findViewById(R.id.formula_nsjgb);
        mTvFormulaCysgn = (TextView) findViewById(R.id.formula_cysgn);
        mTvFormulaTbmj = (TextView) findViewById(R.id.formula_tbmj);
        mTvFormulaFmtxns = (TextView) findViewById(R.id.formula_fmtxns);
        mTvFormulaFmtxjg = (TextView) findViewById(R.id.formula_fmtxjg);
    }

    @Override
    protected void initEvents() {
        // Every setOnClickListener below dereferences a field set in initViews, so this method
        // depends on initViews having run first; a null field throws here.
        super.initEvents();
        mTvFormulaMdrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the MDRD calculator. Each listener that follows has the same shape
                // and differs only in the activity class it starts.
                startActivity(ToolFormulaMdrdActivity.class);
            }
        });
        mTvFormulaCkdepi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaCkdepiActivity.class);
            }
        });
        mTvFormulaSszs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaSszsActivity.class);
            }
        });
        mTvFormulaNnpxfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaNnpxfsActivity.class);
            }
        });
        mTvFormulaXjzhl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaXjzhlActivity.class);
            }
        });
        mTvFormulaJzgnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaJzgndActivity.class);
            }
        });
        mTvFormulaNsjgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaNsjgbActivity.class);
            }
        });
        mTvFormulaTxcfx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaTxcfxActivity.class);
            }
        });
        mTvFormulaCysgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaCysgnActivity.class);
            }
        });
        mTvFormulaTbmj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaTbmjActivity.class);
            }
        });
        mTvFormulaFmtxns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaFmtxnsActivity.class);
            }
        });
        mTvFormulaFmtxjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ToolFormulaFmtxjgActivity.class);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // mLayoutHeader is inherited, and it is touched only after super.init has run.
        mLayoutHeader.setHeaderTitle("医学计算公式");
        mLayoutHeader.setBackArrow();
    }
}
