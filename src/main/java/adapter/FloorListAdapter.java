package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.dizinav.app.AbstractMapControl;

import java.util.List;

/**
 * The floor picker's rows, one per floor (99 shows as "G"), the current floor in bold; a tap
 * hands the row's position to the control.
 */
public class FloorListAdapter extends RecyclerView.Adapter<FloorListAdapter.Holder> {
    private final Context context;
    private final List<Integer> floors;
    private final AbstractMapControl control;
    private final int currentFloor;

    public FloorListAdapter(Context context, List<Integer> floors, AbstractMapControl control, int currentFloor) {
        this.context = context;
        this.floors = floors;
        this.control = control;
        this.currentFloor = currentFloor;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int floor = floors.get(position);
        holder.label.setText(floor == 99 ? "G" : String.valueOf(floor));
        holder.label.setTypeface(null, floor == currentFloor ? Typeface.BOLD : Typeface.NORMAL);
        holder.label.setOnClickListener(v -> control.onLevelArrowClicked(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return floors == null ? 0 : floors.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
