/*
 * Supplies rows for an Android list from a list of Item objects, drawing folders and documents
 * with different icons and detail text. getView inflates a row layout only when no recycled view
 * is passed in, and keeps the row's child views in a ViewHolder stored as the view's tag so later
 * calls skip the lookups. Type 1 items show how many Items have a categoryId equal to the item's
 * id, queried per row, and type 2 items show their formatted date. Count, item and id lookups all
 * read the list given to the constructor.
 */
package app.Nornevia.writer.Items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import java.util.List;

public class ItemAdapter extends BaseAdapter
{
    Context context;
    List<Item> rowItems;
    Database db;

    public ItemAdapter(Context context, List<Item> rowItems) 
    {
        this.context = context;
        this.rowItems = rowItems;
        // Built with a null first argument and kept for fonts, queries and date formatting in
        // every getView call.
        db = new Database(null, context);
    }

    private class ViewHolder 
    {
        ImageView img;
        TextView txtName;
        TextView txtDetail;
        TextView txtCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.item_list, null);
            holder = new ViewHolder();

            holder.img = convertView.findViewById(R.id.img_item_list_image);
            holder.txtName = convertView.findViewById(R.id.txt_item_list_name);
            holder.txtDetail = convertView.findViewById(R.id.txt_item_list_detail);
            // Typefaces are set only at inflation, so a recycled row keeps the fonts it was given
            // here.
            holder.txtName.setTypeface(db.getFont("RobotoMono_Regular.ttf"));
            holder.txtDetail.setTypeface(db.getFont("RobotoMono_Regular.ttf"));
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        Item item = (Item) getItem(position);
        holder.txtName.setText(item.getName());
        // An item of any other type gets only its name set, so its image and detail keep whatever
        // the recycled view last showed.
        if (item.getType() == 1) {
            holder.img.setImageResource(R.drawable.ic_folder_grey600_36dp);
            // Runs one count query each time a folder row is bound; the number is followed by a
            // space and a localized word, e.g. "4 " then the string.
            holder.txtDetail.setText(db.getData("select count(id) from Items where categoryId=" + item.getId(), 0) + " " + context.getString(R.string.menuItemFiles));
        } else if (item.getType() == 2){
            holder.img.setImageResource(R.drawable.ic_file_document_box_grey600_36dp);
            holder.txtDetail.setText(db.getDateFormat(item.getDate(), "dd MMMM yyyy HH:mm:ss"));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an item equal to the one at position, which matches
        // position unless an earlier element is equal.
        return rowItems.indexOf(getItem(position));
    }
}
