/*
 * Binds one order's product lines into a nested RecyclerView, showing each product's name, sku
 * with quantity, sale price and an image loaded with Glide. BusinessAdapter creates one instance
 * per order card and passes in that order's product list and its own Context. Clicks on the name
 * and price text are reported through OnRecyclerViewListener with the position inside that product
 * list.
 */
package com.health.rehabair.doctor.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.rehabair.doctor.R;
import com.jalvofen.health.core.domain.order.OrderProductInfo;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderProductInfo> mDatas;
    DisplayMetrics dm;
    private OnRecyclerViewListener listener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
            this.listener = listener;
    }

    /**
     * The Context must be an Activity: the constructor casts it to read the default display's
     * metrics into dm, and any other Context throws ClassCastException.
     */
    public ProductAdapter(Context mContext, List<OrderProductInfo> list) {
        this.mContext = mContext;
        mDatas = list;
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载R.layout.item_product_info布局，这就是我们写的每一个条目的布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_info, parent, false);
        // 初始化自定义的ViewHolder
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // 绑定数据，数据从mDatas中传过来，根据条目位置时间布局中的数据
        OrderProductInfo info = mDatas.get(position);
        holder.productName.setText(info.getName());
        // A null or empty sku ends up as a single space, so a product with no sku and quantity 3
        // shows a space followed by "   数量x3".
        String sku = "";
        if (!TextUtils.isEmpty(info.getSku())) {
            sku = info.getSku();
        }
        if (TextUtils.isEmpty(sku)) {
            sku += " ";
        }

        String skuNum = sku + "   数量x" + info.getQuantity();
        holder.tvSkuNum.setText(skuNum);

        // The double is appended as Java prints it, so 12.5 shows as "¥ 12.5" and 10 as "¥ 10.0".
        double salePrice = info.getSalePrice();
        holder.productPrice.setText("¥ " + salePrice);

        // Glide ties the load to mContext and clears any earlier request on the recycled ImageView
        // before loading the new image.
        Glide.with(mContext)
                .load(info.getImage())
                .into(holder.productImg);

        if (listener != null ) {

            holder.productName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBusinessNameClick(v, position);
                }
            });

            // The price text, not productImg, triggers onBusinessImgClick; the image gets no click
            // handler here.
            holder.productPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBusinessImgClick(v, position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // 返回数据内容的长度，这个方法很重要，正确返回才能显示数据
        return mDatas.size();
    }

   class MyViewHolder extends RecyclerView.ViewHolder {
        // 在这里和R.layout.item_product_info.xml布局进行绑定，根据名字找到里面的控件，然后下面我们可以直接引用，不需要在findviewbyid，
        // 这样写还有一个好处就是把这些数据封装在ViewHolder里，外面无法操作和访问，有封装的效果。
       ImageView productImg;  //图片
       TextView productName;  //名字
       TextView productPrice;  //价格
       private TextView tvSkuNum;

       public MyViewHolder(View itemView) {
           super(itemView);
           productImg = (ImageView) itemView.findViewById(R.id.productImg_Iv);       //图片
           productName = (TextView) itemView.findViewById(R.id.productName_Tv);     //名字
           productPrice = (TextView) itemView.findViewById(R.id.productPrice_Tv);    //价格
           tvSkuNum = (TextView) itemView.findViewById(R.id.tv_sku_num);             //规格数量
       }

   }

    public interface OnRecyclerViewListener{
        void onBusinessNameClick(View view, int position);
        void onBusinessImgClick(View view, int position);
    }

}
