/*
 * Binds the device's page list to RecyclerView rows, each showing a localized name, an edit icon
 * and a visibility switch. Each row's view type is its page type's ordinal, which PageActivity's
 * drag helper reads to keep Training rows fixed. Row clicks and edit-icon taps report the row
 * position through PageSelectedListener.onEdit. User switch toggles update the page's hide flag
 * directly, then report through onChecked. The list is held by reference, not copied, so changes
 * made elsewhere appear once notified.
 */
package com.belleria.connect.device.x2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Page;
import com.belleria.connect.view.ItemClickSupport;

import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

    public static final String TAG = "PageAdapter";
    private Context context;

    private List<X2Page> mlist;
    private RecyclerView mRecyclerView;
    /**
     * Stays INVALID until setLANGUAGE_TYPE is called. Setting it does not itself redraw any rows.
     */
    private Config.LANGUAGE_TYPE mlanguage_type = Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_INVALID;
    public interface PageSelectedListener{
        void onEdit(int position);
        void onChecked(int position,boolean checked);
    }
    private PageSelectedListener mPageSelectedListener = null;

    public void setLANGUAGE_TYPE(Config.LANGUAGE_TYPE language_type){
        mlanguage_type = language_type;
        Log.d(TAG,"setLANGUAGE_TYPE:" + mlanguage_type.name());
    }
    public void setPageSelectedListener(PageSelectedListener listener){
        mPageSelectedListener = listener;
    }
    public PageAdapter(Context context, List<X2Page> list){
        this.context = context;
        mlist = list;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that switch callbacks can post work to the RecyclerView's message queue.
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return Layout.getPageType(mlist.get(position).getType()).ordinal();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_page,parent,false);
        @SuppressWarnings("UnnecessaryLocalVariable")
        final PageHolder holder = new PageHolder(itemView);

        // A click anywhere on a row goes to onEdit with the clicked position, the same as tapping
        // the edit icon.
        ItemClickSupport.addTo((RecyclerView)parent).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if(mPageSelectedListener!=null){mPageSelectedListener.onEdit(position);}
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        X2Page page = getItem(position);
        if(page!=null){
            // Utils maps the stored name through the current language for display.
            holder.tvName.setText(Utils.getDefaultPageName(mlanguage_type,page.getName()));
            // The switch is on when the page is visible, the inverse of its hide flag.
            holder.switcher.setChecked(!page.isHide());
            // Training rows hide both the icon and the switch, so they cannot be toggled. Other
            // rows restore both, because recycled holders may come from a Training row.
            if(getItemViewType(position) == Layout.PageType.Training.ordinal()){
                holder.ivIcon.setVisibility(View.GONE);
                holder.switcher.setVisibility(View.GONE);
            }
            else{
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.switcher.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }
    class PageHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        ImageView ivEdit;
        SwitchCompat switcher;
        ImageView ivIcon;

        public PageHolder(View itemview){
            super(itemview);
            tvName = itemview.findViewById(R.id.tvName);
            ivEdit = itemview.findViewById(R.id.ivEdit);
            switcher = itemview.findViewById(R.id.switcher);
            ivIcon = itemview.findViewById(R.id.ivIcon);

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPageSelectedListener!=null){mPageSelectedListener.onEdit(getAdapterPosition());}
                }
            });
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // only react to user toggles, not to setChecked() during binding
                    if (buttonView.isPressed()) {
                        // The model is updated at once, so later binds of this row show the new
                        // state.
                        getItem(getAdapterPosition()).setHide(!isChecked);
                        // The listener and the row refresh are posted to run after the switch's
                        // own event handling finishes. Both read the holder's position at the time
                        // they run.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {

                                if(mPageSelectedListener!=null){mPageSelectedListener.onChecked(getAdapterPosition(),isChecked);}
                                notifyItemChanged(getAdapterPosition());
                            }
                        });

                    }
                }
            });
        }
    }
    /**
     * Throws if position is outside the list; callers pass adapter positions.
     */
    public X2Page getItem(int position){
        return  mlist.get(position);
    }
}
