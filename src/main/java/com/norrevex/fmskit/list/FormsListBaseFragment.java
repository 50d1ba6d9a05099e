package com.norrevex.fmskit.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrevex.FmsApplication;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.fmskit.services.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of forms loaded from the FMS service, with a placeholder when there are none.
 */
abstract class FormsListBaseFragment extends Fragment {
    protected IUserDetailsProvider mUserDetailsProvider;
    protected RequestQueue mRequestQueue;
    protected RecyclerView mRecyclerView;
    private TextView mEmptyTextView;

    protected abstract void loadForms();

    protected abstract void onFormClick(PreviewForm form);

    /**
     * Whether the row shows the featured label; none by default.
     */
    protected boolean isFeatured(PreviewForm form) {
        return false;
    }

    protected String getFeaturedLabel() {
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mUserDetailsProvider = (IUserDetailsProvider) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fms_fragment_forms_list, container, false);
        mRecyclerView = view.findViewById(R.id.formsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mEmptyTextView = view.findViewById(R.id.formsEmptyTextView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(requireContext());
        loadForms();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers nothing, so no answer reaches a view that is gone.
        mRequestQueue.cancelAll(request -> true);
    }

    protected void showForms(Result result, int emptyText) {
        List<? extends PreviewForm> forms = result.getSuccess() ? (List<? extends PreviewForm>) result.getData() : new ArrayList<>();
        if (!result.getSuccess()) {
            Toast.makeText(getContext(), R.string.fms_load_failed, Toast.LENGTH_SHORT).show();
        }
        mEmptyTextView.setText(emptyText);
        mEmptyTextView.setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setAdapter(new FormAdapter(forms));
    }

    private class FormAdapter extends RecyclerView.Adapter<FormAdapter.ViewHolder> {
        private final List<? extends PreviewForm> mForms;

        FormAdapter(List<? extends PreviewForm> forms) {
            mForms = forms;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fms_form_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PreviewForm form = mForms.get(position);
            holder.name.setText(form.getName());
            holder.name.setTextColor(FmsApplication.appearance.getPrimaryTextColor());
            holder.date.setText(form.getDate().replace('T', ' '));
            holder.date.setTextColor(FmsApplication.appearance.getSecondaryTextColor());
            holder.featured.setText(getFeaturedLabel());
            holder.featured.setTextColor(FmsApplication.appearance.getActionColor());
            holder.featured.setVisibility(isFeatured(form) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onFormClick(form));
        }

        @Override
        public int getItemCount() {
            return mForms.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView date;
            final TextView featured;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.formName);
                date = itemView.findViewById(R.id.formDate);
                featured = itemView.findViewById(R.id.formFeaturedLabel);
            }
        }
    }
}
