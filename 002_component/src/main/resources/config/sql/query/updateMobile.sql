SELECT table_name, update_time FROM common_update_mobile
