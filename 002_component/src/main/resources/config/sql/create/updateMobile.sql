CREATE TABLE common_update_mobile (
  table_name VARCHAR(64) NOT NULL PRIMARY KEY,
  update_time VARCHAR(32) NOT NULL
)
