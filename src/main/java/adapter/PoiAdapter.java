package adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.Consumer;

import app.model.Poi;

/** A list of POIs by name, with their icons when asked; a tap reports the POI. */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.Holder> {
    private List<Poi> pois;
    private final Consumer<Poi> onClick;
    private final boolean showIcons;

    public PoiAdapter(List<Poi> pois, Consumer<Poi> onClick, boolean showIcons) {
        this.pois = pois;
        this.onClick = onClick;
        this.showIcons = showIcons;
    }

    public void setItems(List<Poi> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Poi poi = pois.get(position);
        holder.icon.setVisibility(showIcons && poi.getIcon() != null ? View.VISIBLE : View.GONE);
        holder.icon.setImageBitmap(poi.getIcon());
        holder.name.setText(poi.getName());
        holder.itemView.setOnClickListener(v -> onClick.accept(poi));
    }

    @Override
    public int getItemCount() {
        return pois == null ? 0 : pois.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout item) {
            super(item);
            icon = new ImageView(item.getContext());
            name = new TextView(item.getContext());
            item.addView(icon);
            item.addView(name);
        }
    }
}
