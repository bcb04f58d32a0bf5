/*
 * Bottom-style panel view that shows a module's ID and a horizontal row of PanelAction entries.
 * Tapping an entry runs that action with the panel's moduleId, moduleInfo and activity, then
 * invokes the shared listener; the cancel text invokes the listener alone. The listener has no
 * default and getListener throws while it is null, so setPanelOperateListener or setListener must
 * be called before the user can tap anything.
 */
package app.console;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.stockManager.android.R;
import app.debug.panel2.PanelAction;

import com.ixmeto.offlinemodule.ModuleInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@SuppressLint("ViewConstructor")
public final class ConsolePanel extends RelativeLayout {
    public final Activity activity;
    public final String moduleId;
    public final ModuleInfo moduleInfo;
    public final List<PanelAction> funTypeList;
    /**
     * Null until setListener or setPanelOperateListener runs; item taps and cancel both read it
     * through getListener.
     */
    public Function0<Unit> listener;

    public final class FunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<PanelAction> list;
        public final class FunViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView nameView;
            public final ImageView iconView;
            public FunViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.nameView = itemView.findViewById(R.id.tv_fun_item_name);
                this.iconView = itemView.findViewById(R.id.iv_fun_item_icon);
            }
        }

        public FunAdapter(List<? extends PanelAction> list) {
            // Unchecked cast; the adapter holds the same list object the panel passes in as
            // funTypeList.
            this.list = (List<PanelAction>) list;
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds item views to the parent itself.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_fun_item, parent, false);
            return new FunViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever builds FunViewHolder.
            FunViewHolder holder = (FunViewHolder) viewHolder;
            PanelAction bean = this.list.get(position);
            holder.nameView.setText(bean.name());
            holder.iconView.setImageResource(bean.getIconRes());
            // The click listener is replaced on every bind since holders are recycled; the lambda
            // captures this position's bean. The action runs first, then the listener, so a
            // listener that closes the panel does so after the action.
            holder.itemView.setOnClickListener((View v) -> {
                bean.run(ConsolePanel.this.moduleId, ConsolePanel.this.moduleInfo, ConsolePanel.this.activity);
                // Throws through getListener if no listener was set.
                ConsolePanel.this.getListener().invoke();
            });
        }
    }

    public ConsolePanel(Activity activity, String moduleId, ModuleInfo module, List<? extends PanelAction> funTypeList) {
        super(activity);
        this.activity = activity;
        this.moduleId = moduleId;
        this.moduleInfo = module;
        this.funTypeList = (List<PanelAction>) funTypeList;
        // Inflates the layout with this view as its root, so the findViewById calls below search
        // the inflated children.
        inflate(activity, R.layout.layout_console_panel, this);
        TextView moduleIdView = findViewById(R.id.tv_panel_module_id);
        // A null moduleId is shown as "无" after the label instead of the text "null".
        moduleIdView.setText(new StringBuilder("模块ID：").append(moduleId == null ? "无" : moduleId).toString());
        TextView cancelView = findViewById(R.id.tv_panel_cancel);
        cancelView.setOnClickListener((View v) -> {
            getListener().invoke();
        });
        RecyclerView funListView = findViewById(R.id.rv_panel_fun_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        // horizontal list
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        funListView.setLayoutManager(linearLayoutManager);
        FunAdapter funAdapter = new FunAdapter(this.funTypeList);
        funListView.setAdapter(funAdapter);
    }

    /**
     * Mirrors a Kotlin lateinit property: a null listener raises
     * UninitializedPropertyAccessException naming "listener" rather than returning null.
     */
    public final Function0<Unit> getListener() {
        Function0<Unit> l = this.listener;
        if (l == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }
        return l;
    }

    public final void setListener(Function0<Unit> method) {
        this.listener = method;
    }

    /**
     * Same effect as setListener.
     */
    public final void setPanelOperateListener(Function0<Unit> function) {
        this.setListener(function);
    }

}
