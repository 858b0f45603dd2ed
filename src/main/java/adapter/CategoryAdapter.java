package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.PoiCategory;
import listener.CategoryClickListener;

/** The search categories, each an icon over its name; a tap reports the category. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final List<PoiCategory> categories;
    private final CategoryClickListener listener;

    public CategoryAdapter(List<PoiCategory> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PoiCategory category = categories.get(position);
        holder.icon.setImageBitmap(category.getIcon());
        holder.name.setText(category.getName());
        holder.itemView.setOnClickListener(v -> listener.onCategoryClicked(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout item) {
            super(item);
            icon = new ImageView(item.getContext());
            name = new TextView(item.getContext());
            name.setGravity(Gravity.CENTER);
            item.addView(icon);
            item.addView(name);
        }
    }
}
